/*
 * Loads the shipped config.yml into Settings, then overwrites some keys and loads again, checking
 * that out-of-range numbers are clamped and unknown names are dropped.
 */
package me.beltaza.spideyzmorphs.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;

import me.beltaza.spideyzmorphs.ability.Ability;
import me.beltaza.spideyzmorphs.morph.MorphType;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class SettingsTest {

    @Test
    void shippedConfigLoadsWithClampsAndSkipsUnknownNames() {
        // The config is read from the test classpath; a missing resource gives null, and the
        // reader constructor then throws.
        YamlConfiguration config = YamlConfiguration.loadConfiguration(new InputStreamReader(
                getClass().getResourceAsStream("/config.yml"), StandardCharsets.UTF_8));
        Settings settings = new Settings();
        settings.load(config);
        assertEquals(5, settings.morphCooldown);
        assertEquals(0.35, settings.selfViewGap);

        // min-scale 0.01 comes back as 0.0625 and the gap of 9.0 as 3.0, while "dragon" and
        // "fly_away" do not appear in the loaded set and map.
        config.set("morph.min-scale", 0.01);
        config.set("display.self-view-gap", 9.0);
        config.set("morph.disabled-morphs", java.util.List.of("spider", "dragon"));
        config.set("abilities.cooldowns.pounce", 20);
        config.set("abilities.cooldowns.fly_away", 5);
        settings.load(config);
        assertEquals(0.0625, settings.minScale);
        assertEquals(3.0, settings.selfViewGap);
        assertEquals(Set.of(MorphType.SPIDER), settings.disabledMorphs);
        assertEquals(Map.of(Ability.POUNCE, 20), settings.cooldownOverrides);
    }
}
