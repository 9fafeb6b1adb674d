// Stand-in for the Paper API: only the members the plugin calls.
package org.bukkit.potion;

public abstract class PotionEffectType {
    public static final PotionEffectType BLINDNESS = new PotionEffectType("BLINDNESS") {};
    public static final PotionEffectType CONDUIT_POWER = new PotionEffectType("CONDUIT_POWER") {};
    public static final PotionEffectType DARKNESS = new PotionEffectType("DARKNESS") {};
    public static final PotionEffectType DOLPHINS_GRACE = new PotionEffectType("DOLPHINS_GRACE") {};
    public static final PotionEffectType FIRE_RESISTANCE = new PotionEffectType("FIRE_RESISTANCE") {};
    public static final PotionEffectType GLOWING = new PotionEffectType("GLOWING") {};
    public static final PotionEffectType HERO_OF_THE_VILLAGE = new PotionEffectType("HERO_OF_THE_VILLAGE") {};
    public static final PotionEffectType HUNGER = new PotionEffectType("HUNGER") {};
    public static final PotionEffectType INSTANT_DAMAGE = new PotionEffectType("INSTANT_DAMAGE") {};
    public static final PotionEffectType INVISIBILITY = new PotionEffectType("INVISIBILITY") {};
    public static final PotionEffectType JUMP_BOOST = new PotionEffectType("JUMP_BOOST") {};
    public static final PotionEffectType LEVITATION = new PotionEffectType("LEVITATION") {};
    public static final PotionEffectType LUCK = new PotionEffectType("LUCK") {};
    public static final PotionEffectType MINING_FATIGUE = new PotionEffectType("MINING_FATIGUE") {};
    public static final PotionEffectType NAUSEA = new PotionEffectType("NAUSEA") {};
    public static final PotionEffectType NIGHT_VISION = new PotionEffectType("NIGHT_VISION") {};
    public static final PotionEffectType POISON = new PotionEffectType("POISON") {};
    public static final PotionEffectType REGENERATION = new PotionEffectType("REGENERATION") {};
    public static final PotionEffectType RESISTANCE = new PotionEffectType("RESISTANCE") {};
    public static final PotionEffectType SLOWNESS = new PotionEffectType("SLOWNESS") {};
    public static final PotionEffectType SLOW_FALLING = new PotionEffectType("SLOW_FALLING") {};
    public static final PotionEffectType SPEED = new PotionEffectType("SPEED") {};
    public static final PotionEffectType STRENGTH = new PotionEffectType("STRENGTH") {};
    public static final PotionEffectType UNLUCK = new PotionEffectType("UNLUCK") {};
    public static final PotionEffectType WATER_BREATHING = new PotionEffectType("WATER_BREATHING") {};
    public static final PotionEffectType WEAKNESS = new PotionEffectType("WEAKNESS") {};
    public static final PotionEffectType WITHER = new PotionEffectType("WITHER") {};

    private final String name;

    private PotionEffectType(String name) {
        this.name = name;
    }

    /**
     * Gives the constant's own name, while Paper's deprecated getName returns older names for some
     * types, such as JUMP for JUMP_BOOST and CONFUSION for NAUSEA.
     */
    public String getName() { return name; }

    @Override
    public String toString() { return name; }
}
