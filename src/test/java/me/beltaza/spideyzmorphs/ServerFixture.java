package me.beltaza.spideyzmorphs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.Console;
import standin.EntityImpl;
import standin.PlayerImpl;
import standin.StandinServer;

/** Starts the stand-in server with the plugin as the console start does; tests type console lines. */
public abstract class ServerFixture {

    @TempDir
    protected Path dir;
    protected StandinServer server;
    protected SpideyzMorphs plugin;

    @BeforeEach
    void startServer() throws Exception {
        server = new StandinServer(dir.toFile());
        plugin = (SpideyzMorphs) server.start();
    }

    @AfterEach
    void stopServer() {
        server.stop();
        assertEquals(List.of(), server.errors, "handlers and tasks threw");
    }

    /** Console lines: player actions, spawns, blocks (use tick(n) for time, it does not wait). */
    protected void run(String... lines) {
        for (String line : lines) {
            Console.run(server, line);
        }
    }

    protected void tick(int ticks) {
        server.tick(ticks);
    }

    protected Player join(String name) {
        return server.join(name);
    }

    protected static PlayerImpl impl(Player p) {
        return (PlayerImpl) EntityImpl.of(p);
    }

    protected static String lastChat(Player p) {
        List<String> chat = impl(p).messages;
        return chat.isEmpty() ? "" : chat.get(chat.size() - 1);
    }

    /** Disguise entities (the plugin's key in their data) in the player's world. */
    protected List<Entity> disguises(Player p) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : p.getWorld().getEntities()) {
            if (e.getPersistentDataContainer().has(plugin.morphs().disguiseKey,
                    org.bukkit.persistence.PersistentDataType.STRING)) {
                out.add(e);
            }
        }
        return out;
    }
}
