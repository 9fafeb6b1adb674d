// Stand-in for the Paper API: only the members the plugin calls.
package org.bukkit;

import java.util.Locale;
import org.bukkit.block.data.BlockData;

public enum Material {
    AIR, ARMOR_STAND, ARROW, BARRIER, BONE, CREEPER_HEAD, DRAGON_HEAD, ENDER_EYE, HEART_OF_THE_SEA, IRON_SWORD,
    KNOWLEDGE_BOOK, NETHER_STAR, ORANGE_STAINED_GLASS_PANE, PALE_OAK_LOG, PIGLIN_HEAD, PLAYER_HEAD, SKELETON_SKULL,
    SPLASH_POTION, STONE, WATER, WHEAT, WITHER_SKELETON_SKULL, YELLOW_STAINED_GLASS_PANE, ZOMBIE_HEAD;

    public boolean isAir() { return this == AIR; }
    /**
     * Only STONE, BARRIER and PALE_OAK_LOG count as solid here, whereas Paper takes solidity from
     * each block's own properties.
     */
    public boolean isSolid() { return this == STONE || this == BARRIER || this == PALE_OAK_LOG; }
    public boolean isOccluding() { return this == STONE || this == PALE_OAK_LOG; }

    public BlockData createBlockData() {
        return new BlockData() {
            @Override
            public String toString() { return name(); }
        };
    }

    public static Material matchMaterial(String name) {
        // A null name gives null in this stub, unlike Paper, which throws
        // IllegalArgumentException.
        if (name == null) return null;
        String n = name.trim().toUpperCase(Locale.ROOT);
        if (n.startsWith("MINECRAFT:")) n = n.substring("MINECRAFT:".length());
        n = n.replaceAll("\\s+", "_");
        for (Material m : values()) if (m.name().equals(n)) return m;
        return null;
    }
}
