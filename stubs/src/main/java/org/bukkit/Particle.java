// Stand-in for the Paper API: only the members the plugin calls.
package org.bukkit;

public enum Particle {
    ANGRY_VILLAGER, BLOCK, BUBBLE, CLOUD, CRIT, DUST, ELDER_GUARDIAN, ELECTRIC_SPARK, EXPLOSION, FLAME, GLOW_SQUID_INK, GUST, HAPPY_VILLAGER, HEART, ITEM_SLIME, LAVA, NOTE, POOF, PORTAL, SCULK_SOUL, SMOKE, SONIC_BOOM, SPLASH, SQUID_INK, SWEEP_ATTACK, WAX_ON;

    public static class DustOptions {
        private final Color color;
        private final float size;

        public DustOptions(Color color, float size) {
            // A null color is accepted here, unlike Paper, which rejects it with
            // IllegalArgumentException.
            this.color = color;
            this.size = size;
        }

        @Override
        public String toString() {
            return "DustOptions[" + color + ", " + size + "]";
        }
    }
}
