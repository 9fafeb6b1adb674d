/*
 * Lists the morph categories, each with a display name, a hex colour string and an icon material.
 * colored() builds a MiniMessage label from the name and colour, and next() steps through the
 * constants in declaration order.
 */
package me.beltaza.spideyzmorphs.morph;

import org.bukkit.Material;

/**
 * Morph categories, each with a display name, a colour and an icon.
 */
public enum Category {

    ALL("All Mobs", "#FFD500", Material.NETHER_STAR),
    PASSIVE("Passive", "#7CFF6B", Material.WHEAT),
    NEUTRAL("Neutral", "#FFD500", Material.BONE),
    HOSTILE("Hostile", "#FF4D4D", Material.IRON_SWORD),
    AQUATIC("Aquatic", "#4DD2FF", Material.HEART_OF_THE_SEA),
    BOSS("Boss", "#C77DFF", Material.DRAGON_HEAD);

    private final String display;
    private final String color;
    private final Material icon;

    Category(String display, String color, Material icon) {
        this.display = display;
        this.color = color;
        this.icon = icon;
    }

    public String display() {
        return display;
    }

    public String color() {
        return color;
    }

    public Material icon() {
        return icon;
    }

    /** MiniMessage-formatted display name in this category's colour. */
    public String colored() {
        // For PASSIVE this yields <#7CFF6B>Passive</#7CFF6B>.
        return "<" + color + ">" + display + "</" + color + ">";
    }

    public Category next() {
        Category[] values = values();
        // The modulo wraps the last constant: BOSS is ordinal 5 of 6, (5 + 1) % 6 = 0, giving ALL.
        return values[(ordinal() + 1) % values.length];
    }
}
