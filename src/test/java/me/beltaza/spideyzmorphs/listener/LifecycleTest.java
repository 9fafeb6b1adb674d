/*
 * Follows a morphed player through quitting, joining, death, respawn, game mode changes and world
 * changes. The helpers read the form stored under lastMorphKey and the current morph type, or null
 * when human. The tests check that quitting stores the form silently and that joining consumes it,
 * restoring it after 20 ticks only if settings and permissions still allow. They also check that
 * death ends the morph unless keepOnDeath is set, that state is reapplied a tick or two after
 * respawn or a mode change, and that disabled worlds end the morph unless the player has the
 * bypass permission.
 */
package me.beltaza.spideyzmorphs.listener;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import me.beltaza.spideyzmorphs.ServerFixture;
import me.beltaza.spideyzmorphs.morph.MorphType;

import org.bukkit.entity.Player;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

/** J14 player lifecycle: quit, join, death, respawn, game mode and world changes. */
class LifecycleTest extends ServerFixture {

    private String stored(Player p) {
        return p.getPersistentDataContainer().get(plugin.morphs().lastMorphKey, PersistentDataType.STRING);
    }

    private MorphType type(Player p) {
        return plugin.morphs().isMorphed(p) ? plugin.morphs().get(p).type() : null;
    }

    @Test
    void quitJoinDieRespawnAndSpectateFromTheConsole() {
        plugin.settings().morphCooldown = 0;
        Player alex = join("Alex");
        // Morph cooldown is zeroed beforehand so the restored morph is not refused.
        run("Alex /morph spider", "quit Alex", "join Alex");
        tick(20);
        assertEquals(MorphType.SPIDER, type(alex));
        assertTrue(lastChat(alex).contains("morphed into Spider"), lastChat(alex));
        run("Alex damage 100");
        assertTrue(impl(alex).sounds.contains("ENTITY_SPIDER_DEATH"));
        // Dying as a spider plays the spider death sound and reports the lost form.
        assertTrue(lastChat(alex).contains("died and lost"), lastChat(alex));
        // Switching to spectator ends the morph and removes its disguise entities.
        run("Alex respawn", "Alex /morph bat", "Alex gamemode spectator");
        assertNull(type(alex));
        assertTrue(lastChat(alex).contains("human again"), lastChat(alex));
        assertEquals(0, disguises(alex).size());
    }

    @Test
    void quitStoresTheFormSilentlyAndJoinConsumesItOnlyWhenAllowed() {
        Player a = join("A");
        run("A /morph spider");
        int said = impl(a).messages.size();
        run("quit A");
        assertEquals("SPIDER", stored(a));
        assertFalse(plugin.morphs().isMorphed(a));
        assertEquals(0, disguises(a).size());
        // Quitting stores SPIDER and ends the morph without sending a message, and the ability
        // cooldown survives.
        assertEquals(said, impl(a).messages.size());
        assertTrue(plugin.morphs().cooldownLeft(a, MorphType.SPIDER.ability()) > 0);
        run("join A");
        tick(19);
        assertNull(type(a));
        // The stored form is read and removed at join, but the morph itself only returns on the
        // 20th tick.
        assertNull(stored(a));
        tick(1);
        assertEquals(MorphType.SPIDER, type(a));
        // A restored spider morph owns two disguise entities.
        assertEquals(2, disguises(a).size());

        String[] refusals = {"disabled", "locked", "world", "perm", "off", "bypass"};
        for (String r : refusals) {
            Player p = join(r);
            run(r + " /morph spider", "quit " + r);
            switch (r) {
                case "disabled" -> plugin.settings().disabledMorphs.add(MorphType.SPIDER);
                case "locked" -> plugin.settings().perMorphPermission = true;
                case "off" -> plugin.settings().rememberOnRejoin = false;
                case "perm" -> { }
                default -> plugin.settings().disabledWorlds.add("world");
            }
            // The perm case revokes spideyzmorphs.use. The others set spideyzmorphs.bypass.world,
            // true only for "bypass", which is the one case expected to keep the spider.
            run("join " + r, r + " perm spideyzmorphs." + (r.equals("perm") ? "use false" : "bypass.world " + r.equals("bypass")));
            tick(20);
            assertEquals(r.equals("bypass") ? MorphType.SPIDER : null, type(p), r);
            // The stored form is consumed even when the restore is refused.
            assertNull(stored(p), r);
            // Reloading from config undoes the setting this case changed before the next one.
            plugin.settings().load(plugin.getConfig());
        }
        plugin.settings().rememberOnRejoin = false;
        Player b = join("B");
        run("B /morph spider", "quit B");
        // With rememberOnRejoin off, quitting stores nothing.
        assertNull(stored(b));
    }

    @Test
    void deathSoundAndEndUnlessKeptRespawnReappliesTheState() {
        plugin.settings().hurtSounds = false;
        plugin.settings().keepOnDeath = true;
        Player a = join("A");
        run("A /morph spider", "A damage 100");
        assertTrue(a.isDead());
        // hurtSounds off suppresses the death sound, and keepOnDeath keeps the spider form.
        assertFalse(impl(a).sounds.contains("ENTITY_SPIDER_DEATH"));
        assertEquals(MorphType.SPIDER, type(a));
        run("A respawn");
        assertNull(a.getPotionEffect(PotionEffectType.INVISIBILITY));
        tick(1);
        assertNull(a.getPotionEffect(PotionEffectType.INVISIBILITY));
        tick(1);
        // Invisibility returns on the second tick after respawn, not on the first.
        assertNotNull(a.getPotionEffect(PotionEffectType.INVISIBILITY));
        assertEquals(2, disguises(a).size());
    }

    @Test
    void otherModesReapplyTheStateOnTheNextTick() {
        Player a = join("A");
        run("A /morph bat", "A gamemode creative", "A gamemode survival");
        assertFalse(a.getAllowFlight());
        tick(1);
        // The survival switch drops flight, and the bat's flight comes back one tick later.
        assertTrue(a.getAllowFlight());
    }

    @Test
    void aDisabledWorldEndsTheMorphUnlessBypassed() {
        plugin.settings().disabledWorlds.add("nether");
        Player a = join("A"), b = join("B");
        run("B perm spideyzmorphs.bypass.world true", "A /morph spider", "B /morph spider", "A world end");
        assertEquals(MorphType.SPIDER, type(a));
        run("A world nether", "B world nether");
        // The end is allowed but the nether is disabled: A loses the morph with a message, while B
        // keeps it through the bypass permission.
        assertNull(type(a));
        assertTrue(lastChat(a).contains("disabled in this world"), lastChat(a));
        assertEquals(MorphType.SPIDER, type(b));
    }
}
