/*
 * Checks a full start and stop of the plugin on the test server. The first test expects the
 * bundled config.yml written verbatim into the data folder. It then checks that commands, the swap
 * listener and the tick task are live, and that stopping stores the current form in the player's
 * data and removes the disguise. The second test edits the config, restarts the server with a
 * stray tagged zombie and an ordinary cow, and checks three things: the edit is kept, the stray is
 * removed and the cow is left alone.
 */
package me.beltaza.spideyzmorphs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Zombie;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;

import standin.StandinServer;

/** J1 start and stop, J15 settings from the data folder. */
class StartStopTest extends ServerFixture {

    private Path config() {
        return dir.resolve("SpideyzMorphs/config.yml");
    }

    @Test
    void startWritesConfigAndRunsCommandsListenersAndTicksStopStoresTheForm() throws Exception {
        // The written file must equal the bundled resource byte for byte.
        assertEquals(new String(getClass().getResourceAsStream("/config.yml").readAllBytes()), Files.readString(config()));
        Player alex = join("Alex");
        run("Alex /morph spider", "Alex swap");
        assertTrue(plugin.morphs().isMorphed(alex));
        // cooldownAfterMorph is left at its default here, so swapping right after morphing is
        // refused. The refusal proves the listener received the key.
        assertTrue(lastChat(alex).contains("on cooldown"), "the swap key reaches the listener");
        tick(5);
        assertTrue(impl(alex).actionBars.get(0).contains("Spider"), "the tick task runs");

        // stop runs onDisable, which must record the form under lastMorphKey, end the morph and
        // leave no disguise entities behind.
        server.stop();
        assertEquals("SPIDER", alex.getPersistentDataContainer().get(plugin.morphs().lastMorphKey, PersistentDataType.STRING));
        assertFalse(plugin.morphs().isMorphed(alex));
        assertEquals(0, disguises(alex).size());
    }

    @Test
    void startKeepsAnEditedConfigAndRemovesStrayDisguises() throws Exception {
        // Disables spider and prefixes every message with "[M] " before the restart.
        Files.writeString(config(), Files.readString(config()).replace("disabled-morphs: []", "disabled-morphs: [spider]")
                .replace("prefix: \"", "prefix: \"[M] "));
        server.stop();
        server = new StandinServer(dir.toFile());
        Zombie stray = server.world("world").spawn(server.world("world").spawnLocation(), Zombie.class, null);
        // Only the "disguise_owner" key name marks the zombie as a leftover disguise. Start-up
        // must remove it, while the untagged cow survives.
        stray.getPersistentDataContainer().set(new org.bukkit.NamespacedKey(new org.bukkit.plugin.java.JavaPlugin() { },
                "disguise_owner"), PersistentDataType.STRING, "gone");
        Entity cow = server.world("world").spawn(server.world("world").spawnLocation(), org.bukkit.entity.Cow.class, null);
        plugin = (SpideyzMorphs) server.start();
        assertFalse(stray.isValid());
        assertTrue(cow.isValid());

        Player alex = join("Alex");
        run("Alex /morph spider");
        // The edited config is honoured: spider is refused, with the new prefix and a "disabled"
        // message.
        assertFalse(plugin.morphs().isMorphed(alex));
        assertTrue(lastChat(alex).startsWith("[M] "), lastChat(alex));
        assertTrue(lastChat(alex).contains("disabled"), lastChat(alex));
        assertTrue(Files.readString(config()).contains("disabled-morphs: [spider]"), "kept at start");
    }
}
