/*
 * Enumerates morph traits, each with a display name, a short description, an optional potion
 * effect type and an amplifier. Tiered traits such as speed, jump and strength share one effect
 * type and differ only in amplifier. isWeakness() picks out the three traits that count as
 * drawbacks.
 */
package me.beltaza.spideyzmorphs.morph;

import org.bukkit.potion.PotionEffectType;

/**
 * A single trait of a morph. A trait may carry a potion effect with an
 * amplifier; traits without one have a null effect.
 */
public enum Trait {

    /**
     * Traits with a null effect all pass amplifier 0, so amplifier() only matters when effect() is
     * non-null.
     */
    FLIGHT("Flight", "Double-jump to fly freely", null, 0),
    WALL_CLIMB("Wall Climbing", "Walk into walls to climb them", null, 0),
    NIGHT_VISION("Night Vision", "See clearly in the dark", PotionEffectType.NIGHT_VISION, 0),
    WATER_BREATHING("Water Breathing", "Breathe underwater forever", PotionEffectType.WATER_BREATHING, 0),
    DOLPHIN_GRACE("Swift Swimmer", "Swim insanely fast", PotionEffectType.DOLPHINS_GRACE, 0),
    CONDUIT("Ocean Power", "Underwater vision & haste", PotionEffectType.CONDUIT_POWER, 0),
    FIRE_IMMUNE("Fire Immunity", "Immune to fire and lava", PotionEffectType.FIRE_RESISTANCE, 0),
    NO_FALL("Soft Landing", "Takes no fall damage", null, 0),
    SLOW_FALL("Feather Fall", "Floats gently down", PotionEffectType.SLOW_FALLING, 0),
    SPEED_1("Quick", "Speed I", PotionEffectType.SPEED, 0),
    SPEED_2("Fast", "Speed II", PotionEffectType.SPEED, 1),
    SPEED_3("Lightning Fast", "Speed III", PotionEffectType.SPEED, 2),
    JUMP_1("Jumper", "Jump Boost I", PotionEffectType.JUMP_BOOST, 0),
    JUMP_2("High Jumper", "Jump Boost II", PotionEffectType.JUMP_BOOST, 1),
    JUMP_3("Super Jumper", "Jump Boost III", PotionEffectType.JUMP_BOOST, 2),
    STRENGTH_1("Strong", "Strength I", PotionEffectType.STRENGTH, 0),
    STRENGTH_2("Brute Force", "Strength II", PotionEffectType.STRENGTH, 1),
    RESISTANCE_1("Tough Skin", "Resistance I", PotionEffectType.RESISTANCE, 0),
    SLOW("Heavy", "Moves a little slower", PotionEffectType.SLOWNESS, 0),
    HERO("Village Hero", "Better villager trades", PotionEffectType.HERO_OF_THE_VILLAGE, 0),
    KNOCKBACK_IMMUNE("Unmovable", "Immune to knockback", null, 0),
    STEP_HEIGHT("Long Legs", "Walks up full blocks", null, 0),
    POISON_HIT("Venomous", "Your hits poison enemies", null, 0),
    WITHER_HIT("Withering", "Your hits wither enemies", null, 0),
    HUNGER_HIT("Plague Touch", "Your hits cause hunger", null, 0),
    SLOW_HIT("Frost Touch", "Your hits slow enemies", null, 0),
    FIRE_HIT("Blazing Touch", "Your hits set enemies on fire", null, 0),
    THORNS("Spiky", "Attackers take damage back", null, 0),
    MAGIC_RESIST("Alchemist", "Cleanses poison & weakness", null, 0),
    WATER_WEAKNESS("Hydrophobic", "Weakness: water & rain hurt you", null, 0),
    SUN_BURN("Undead", "Weakness: burns in sunlight", null, 0);

    private final String display;
    private final String description;
    private final PotionEffectType effect;
    /**
     * Zero-based, as in Minecraft potion effects: 0 is level I, so an amplifier of 1 is level II.
     */
    private final int amplifier;

    Trait(String display, String description, PotionEffectType effect, int amplifier) {
        this.display = display;
        this.description = description;
        this.effect = effect;
        this.amplifier = amplifier;
    }

    public String display() {
        return display;
    }

    public String description() {
        return description;
    }

    public PotionEffectType effect() {
        return effect;
    }

    public int amplifier() {
        return amplifier;
    }

    public boolean isWeakness() {
        // SLOW counts as a weakness even though it carries a Slowness effect; the other two have
        // no effect.
        return this == WATER_WEAKNESS || this == SUN_BURN || this == SLOW;
    }
}
