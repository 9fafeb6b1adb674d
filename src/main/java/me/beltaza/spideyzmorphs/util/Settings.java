/*
 * Holds plugin settings as public mutable fields and fills them from a Bukkit configuration in
 * load(). Each value is read with a default, and numeric values are floored or clamped, so
 * out-of-range config values are pulled back into range. The collection fields are final and are
 * cleared and refilled on each load, so calling load() again replaces earlier entries instead of
 * adding to them.
 */
package me.beltaza.spideyzmorphs.util;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import me.beltaza.spideyzmorphs.ability.Ability;
import me.beltaza.spideyzmorphs.morph.MorphType;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * Plugin settings loaded from the configuration.
 */
public final class Settings {

    // morph
    public int morphCooldown;
    public boolean applyHealth, scalePlayer, keepOnDeath, rememberOnRejoin, ignoreSameKind;
    public boolean nameTag, ambientSounds, hurtSounds, perMorphPermission;
    public double healthMultiplier, minScale, maxScale;
    /**
     * Refilled in place by load(), so code holding these references sees the new contents after a
     * reload.
     */
    public final Set<MorphType> disabledMorphs = EnumSet.noneOf(MorphType.class);
    public final Set<String> disabledWorlds = new HashSet<>();

    // abilities
    public boolean abilitiesEnabled, opsBypassCooldown, readySound;
    public double cooldownMultiplier, minimumCooldown;
    public int cooldownAfterMorph;
    /**
     * Per-ability cooldowns; abilities without an entry have no override in this map.
     */
    public final Map<Ability, Integer> cooldownOverrides = new EnumMap<>(Ability.class);
    public boolean blockDamage, fireSpread;
    public float creeperPower, ghastPower;

    // weaknesses
    public boolean waterDamage, sunBurn;

    // display
    public boolean actionBar, selfView, titles, effects;
    public double selfViewGap;

    public void load(FileConfiguration c) {
        morphCooldown = Math.max(0, c.getInt("morph.cooldown", 5));
        applyHealth = c.getBoolean("morph.apply-mob-health", true);
        // Floored at 0.05 rather than 0, so the multiplier stays positive.
        healthMultiplier = Math.max(0.05, c.getDouble("morph.health-multiplier", 1.0));
        scalePlayer = c.getBoolean("morph.scale-player", true);
        // minScale is clamped first and then used as the lower bound for maxScale, so maxScale is
        // never below minScale; min-scale 2.0 with max-scale 1.5 gives 2.0 for both.
        minScale = clamp(c.getDouble("morph.min-scale", 0.30), 0.0625, 16.0);
        maxScale = clamp(c.getDouble("morph.max-scale", 1.50), minScale, 16.0);
        keepOnDeath = c.getBoolean("morph.keep-on-death", false);
        rememberOnRejoin = c.getBoolean("morph.remember-on-rejoin", true);
        ignoreSameKind = c.getBoolean("morph.mobs-ignore-same-kind", true);
        nameTag = c.getBoolean("morph.show-name-tag", true);
        ambientSounds = c.getBoolean("morph.ambient-sounds", true);
        hurtSounds = c.getBoolean("morph.mob-hurt-sounds", true);
        perMorphPermission = c.getBoolean("morph.require-permission-per-morph", false);

        disabledMorphs.clear();
        for (String s : c.getStringList("morph.disabled-morphs")) {
            // Names for which MorphType.match returns null are dropped without a message.
            MorphType t = MorphType.match(s);
            if (t != null) {
                disabledMorphs.add(t);
            }
        }
        disabledWorlds.clear();
        for (String s : c.getStringList("morph.disabled-worlds")) {
            // Stored lowercase with Locale.ROOT, so the stored form does not depend on the
            // server's default locale.
            disabledWorlds.add(s.toLowerCase(Locale.ROOT));
        }

        abilitiesEnabled = c.getBoolean("abilities.enabled", true);
        cooldownMultiplier = Math.max(0D, c.getDouble("abilities.cooldown-multiplier", 1.0));
        minimumCooldown = Math.max(0D, c.getDouble("abilities.minimum-cooldown", 3.0));
        cooldownAfterMorph = Math.max(0, c.getInt("abilities.cooldown-after-morph", 3));
        opsBypassCooldown = c.getBoolean("abilities.ops-bypass-cooldown", false);
        readySound = c.getBoolean("abilities.ready-sound", true);

        cooldownOverrides.clear();
        ConfigurationSection cds = c.getConfigurationSection("abilities.cooldowns");
        if (cds != null) {
            for (String key : cds.getKeys(false)) {
                try {
                    // Keys are upper-cased to match enum constant names, so a key in any letter
                    // case reaches the same Ability; negative values become 0, and if two keys
                    // differ only in case, the later one overwrites the earlier.
                    cooldownOverrides.put(Ability.valueOf(key.toUpperCase(Locale.ROOT)),
                            Math.max(0, cds.getInt(key)));
                } catch (IllegalArgumentException ignored) {
                    // unknown ability names are skipped
                }
            }
        }

        blockDamage = c.getBoolean("abilities.block-damage", false);
        fireSpread = c.getBoolean("abilities.fire-spread", false);
        // Both explosion powers are clamped to 0 to 10 as doubles and then narrowed to float.
        creeperPower = (float) clamp(c.getDouble("abilities.creeper-power", 3.0), 0D, 10D);
        ghastPower = (float) clamp(c.getDouble("abilities.ghast-fireball-power", 2.0), 0D, 10D);

        waterDamage = c.getBoolean("weaknesses.water-damage", true);
        sunBurn = c.getBoolean("weaknesses.sun-burn", true);

        actionBar = c.getBoolean("display.action-bar", true);
        selfView = c.getBoolean("display.self-view", true);
        // A zero or negative gap in the config becomes 0.1, and anything above 3.0 becomes 3.0.
        selfViewGap = clamp(c.getDouble("display.self-view-gap", 0.35), 0.1, 3.0);
        titles = c.getBoolean("display.titles", true);
        effects = c.getBoolean("display.effects", true);
    }

    private static double clamp(double v, double min, double max) {
        // Returns min when v is below min and max when v is above max; if min exceeds max, the
        // result is min.
        return Math.max(min, Math.min(max, v));
    }
}
