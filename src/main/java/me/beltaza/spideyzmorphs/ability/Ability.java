/*
 * Fixed catalogue of morph abilities. Each constant carries its player-facing name, its menu text
 * and its base cooldown in seconds. The enum only stores these values. How an ability behaves, and
 * how its cooldown is scaled, is decided by the code that reads them. The description strings
 * repeat numbers such as effect levels and durations. Nothing here ties them to the actual
 * effects, so the text must be updated by hand when an effect changes.
 */
package me.beltaza.spideyzmorphs.ability;

/**
 * Morph abilities, each with a display name, a menu description and a base
 * cooldown in seconds.
 */
public enum Ability {

    /**
     * The third argument is the base cooldown in seconds. With a cooldown multiplier of 0.5 and a
     * minimum of 4, AbilityTest expects Pounce's 6 to become 3 and then be raised to 4. An
     * override of 30 for Gallop is halved to 15, so overrides replace the base before the
     * multiplier applies.
     */
    POUNCE("Pounce", "Leap forward and strike what you land on", 6),
    VENOM_BITE("Venom Bite", "Bite a close target and poison it", 10),
    STING("Sting", "Sting a close target and poison it", 8),
    FIREBALL_BURST("Fireball Burst", "Shoot three fireballs in quick succession", 10),
    GHAST_FIREBALL("Ghast Fireball", "Launch an explosive fireball", 18),
    ENDER_TELEPORT("Ender Teleport", "Teleport to the spot you are looking at", 8),
    GOLEM_SLAM("Golem Slam", "Slam the ground, hurling nearby foes up", 15),
    HOWL("Howl", "Gain Speed II and Strength for 10 seconds", 14),
    SUPER_HOP("Super Hop", "Hop high into the air", 6),
    GALLOP("Gallop", "Dash forward at speed, trampling foes", 8),
    SPRINT("Sprint", "Burst of Speed IV for 6 seconds", 8),
    FEAST("Feast", "Restore hunger and heal 2 hearts", 15),
    MILK_CLEANSE("Milk Cleanse", "Clear bad effects and heal 2 hearts", 15),
    EGG_BARRAGE("Egg Barrage", "Fire a rapid burst of six eggs", 6),
    ECHOLOCATION("Echolocation", "Make nearby creatures glow for 10 seconds", 15),
    TORPEDO("Torpedo", "Rocket forward, ramming foes; faster in water", 7),
    PLAY_DEAD("Play Dead", "Regenerate fast and resist damage", 18),
    SHELL("Shell", "Hide in your shell: tough but slow", 12),
    INK_CLOUD("Ink Cloud", "Blind and slow nearby foes, then speed off", 12),
    GLOW_INK("Glow Ink", "Blind, slow and light up nearby foes", 12),
    /**
     * The "1s" in the text is only a label. AbilityTest checks the cooldown, not the beam delay.
     */
    GUARDIAN_LASER("Guardian Laser", "Lock a beam on a target that hits after 1s", 12),
    ELDER_CURSE("Elder Curse", "Curse nearby players with Mining Fatigue and hurt foes", 30),
    SLIME_BOUNCE("Slime Bounce", "Bounce up and crush foes where you land", 10),
    MAGMA_BURST("Magma Burst", "Erupt in flames, burning and knocking back foes", 12),
    POTION_TOSS("Potion Toss", "Throw a random harmful splash potion", 8),
    CROSSBOW_VOLLEY("Crossbow Volley", "Fire three arrows in a spread", 8),
    SKELETON_ARROW("Skeleton Arrow", "Shoot a powerful critical arrow", 5),
    FROST_ARROW("Frost Arrow", "Shoot an arrow that slows its target", 6),
    POISON_ARROW("Poison Arrow", "Shoot an arrow that poisons its target", 6),
    AXE_FURY("Axe Fury", "Gain Strength II and Speed for 8 seconds", 14),
    WAR_CRY("War Cry", "Gain Strength and Speed II for 8 seconds", 14),
    EVOKER_FANGS("Evoker Fangs", "Summon a line of fangs; sneak for a ring", 15),
    SWOOP("Swoop", "Dive forward, striking anything in your path", 7),
    SNOWBALL_BARRAGE("Snowball Barrage", "Fire a rapid stream of snowballs", 6),
    MAUL("Maul", "Maul foes in front of you and knock them back", 12),
    ROLL("Roll", "Roll forward, bumping into foes", 6),
    RAM("Ram", "Charge forward and ram foes hard", 10),
    TONGUE("Tongue", "Pull a target toward you with your tongue", 8),
    ITEM_MAGNET("Item Magnet", "Pull nearby dropped items to you", 8),
    WING_BOOST("Wing Boost", "Flap upward and glide down slowly", 8),
    MOLTEN_STRIDE("Molten Stride", "Gain Speed III and Fire Resistance for 10s", 15),
    SONIC_BOOM("Sonic Boom", "Charge a sonic blast that pierces foes", 40),
    WITHER_SKULLS("Wither Skulls", "Launch a volley of three wither skulls", 35),
    EMERALD_BLESSING("Emerald Blessing", "Give nearby players Regeneration and Luck", 30),
    LLAMA_SPIT("Llama Spit", "Spit three times at your foes", 6),
    WIND_BURST("Wind Burst", "Shoot a wind charge; sneak to launch upward", 8),
    TRIDENT_THROW("Trident Throw", "Hurl a heavy trident", 10),
    PLAGUE("Plague", "Spread hunger and weakness to nearby foes", 14),
    HOGLIN_TOSS("Hoglin Toss", "Toss a close target high into the air", 10),
    RAVAGER_ROAR("Ravager Roar", "Roar, hurting and flinging back all around", 20),
    MUSHROOM_STEW("Mushroom Stew", "Heal 4 hearts and restore hunger", 20),
    SKY_LIFT("Sky Lift", "Lift nearby players up, then float them down", 15),
    STATIC_SHOCK("Static Shock", "Call lightning down on your target", 18),
    ROOT_GRASP("Root Grasp", "Roots hurt and pin down nearby foes", 16),
    CREEPER_BLAST("Creeper Blast", "Hiss, then explode without hurting yourself", 40),
    /**
     * Fifty-six constants. AbilityTest walks every MorphType and expects its abilities to cover
     * exactly 56 distinct values, so adding a constant that no morph uses breaks that count.
     */
    WITHER_SLASH("Wither Slash", "Slash all around, withering nearby foes", 12);

    /**
     * Shown to players in messages, for example "Venom Bite is on cooldown for 3.0s.", and in the
     * menu as "Pounce (6s cooldown)".
     */
    private final String display;
    private final String description;
    /**
     * Whole seconds before any settings are applied. The remaining time reported by the morph
     * manager is in milliseconds.
     */
    private final int cooldown;

    Ability(String display, String description, int cooldown) {
        this.display = display;
        this.description = description;
        this.cooldown = cooldown;
    }

    public String display() {
        return display;
    }

    public String description() {
        return description;
    }

    /**
     * Returns the unscaled base value. Callers needing the effective cooldown must go through the
     * morph manager, which applies the overrides, the multiplier and the minimum.
     */
    public int cooldown() {
        return cooldown;
    }
}
