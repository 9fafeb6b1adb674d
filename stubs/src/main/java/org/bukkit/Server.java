// Stand-in for the Paper API: only the members the plugin and Bukkit call.
package org.bukkit;

import java.io.File;
import java.util.List;
import java.util.UUID;

import com.destroystokyo.paper.profile.PlayerProfile;
import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

public interface Server {
    BukkitScheduler getScheduler();

    PluginManager getPluginManager();

    Player getPlayer(UUID id);

    List<World> getWorlds();

    ScoreboardManager getScoreboardManager();

    Inventory createInventory(InventoryHolder owner, int size, Component title);

    PlayerProfile createProfile(UUID uuid);

    File getPluginsFolder();
}
