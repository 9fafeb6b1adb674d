// Stand-in server: loads the plugin from plugin.yml, keeps worlds and players, routes commands and runs ticks.
package standin;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import com.destroystokyo.paper.profile.PlayerProfile;
import io.papermc.paper.event.player.PlayerTrackEntityEvent;
import net.kyori.adventure.text.Component;
import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scoreboard.ScoreboardManager;
import org.yaml.snakeyaml.Yaml;

public final class StandinServer implements Server {
    private final File pluginsFolder;
    private final Scheduler scheduler = new Scheduler(this);
    private final Events events = new Events(this);
    private final Board board = new Board();
    private final Map<String, StandinWorld> worlds = new LinkedHashMap<>();
    private final Map<String, PlayerImpl> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    /** Exceptions thrown by handlers and tasks: logged and kept, as a server goes on. */
    public final List<Throwable> errors = new ArrayList<>();
    /** Where what players get is printed as it happens (the console start), or null. */
    public PrintStream out;
    private JavaPlugin plugin;
    private long tick;

    public StandinServer(File pluginsFolder) {
        this.pluginsFolder = pluginsFolder;
        Bukkit.setServer(this);
        world("world");
    }

    /** Loads the plugin that plugin.yml on the classpath names, its commands and permission defaults, and enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin start() throws ReflectiveOperationException {
        Map<String, Object> yml = new Yaml().load(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
        plugin = (JavaPlugin) Class.forName((String) yml.get("main")).getConstructor().newInstance();
        ((Map<String, Map<String, Object>>) yml.getOrDefault("commands", Map.of())).forEach((name, info) -> {
            PluginCommand command = new PluginCommand(name, plugin);
            commands.put(name, command);
            for (Object alias : (List<Object>) info.getOrDefault("aliases", List.of())) {
                commands.put(alias.toString(), command);
            }
        });
        ((Map<String, Map<String, Object>>) yml.getOrDefault("permissions", Map.of())).forEach((node, info) ->
                permissionDefaults.put(node, String.valueOf(info.getOrDefault("default", "op"))));
        guard("onEnable", plugin::onEnable);
        return plugin;
    }

    public void stop() {
        guard("onDisable", plugin::onDisable);
    }

    public JavaPlugin plugin() {
        return plugin;
    }

    public long currentTick() {
        return tick;
    }

    public void tick(int count) {
        for (int i = 0; i < count; i++) {
            tick++;
            scheduler.tick(tick);
            for (StandinWorld world : List.copyOf(worlds.values())) {
                world.tick();
            }
        }
    }

    void guard(String what, Runnable action) {
        try {
            action.run();
        } catch (RuntimeException | Error e) {
            errors.add(e);
            System.err.println("[stand-in] " + what + " threw " + e);
        }
    }

    public <T extends Event> T call(T event) {
        events.callEvent(event);
        return event;
    }

    public StandinWorld world(String name) {
        return worlds.computeIfAbsent(name, n -> new StandinWorld(this, n));
    }

    /** A player joins (same name, same player and data); it and the players in its world start tracking each other. */
    public Player join(String name) {
        PlayerImpl impl = players.computeIfAbsent(name.toLowerCase(Locale.ROOT),
                n -> new PlayerImpl(world("world"), name));
        impl.online = true;
        impl.world().add(impl.self());
        call(new PlayerJoinEvent(impl.player()));
        for (Player other : impl.world().getPlayers()) {
            if (other != impl.player()) {
                call(new PlayerTrackEntityEvent(other, impl.player()));
                call(new PlayerTrackEntityEvent(impl.player(), other));
            }
        }
        return impl.player();
    }

    public void quit(Player player) {
        PlayerImpl impl = (PlayerImpl) EntityImpl.of(player);
        call(new PlayerQuitEvent(player));
        impl.online = false;
        impl.closeInventory();
        impl.world().remove(player);
    }

    /** The player of that name, online or not, or null. */
    public Player player(String name) {
        PlayerImpl impl = players.get(name.toLowerCase(Locale.ROOT));
        return impl == null ? null : impl.player();
    }

    /** Runs a typed command line (without the slash) as the sender does. */
    public void dispatch(CommandSender sender, String line) {
        String[] parts = line.trim().split("\\s+");
        // Only commands and aliases from plugin.yml are known here; a real server also has its own
        // built-in commands.
        PluginCommand command = commands.get(parts[0].toLowerCase(Locale.ROOT));
        if (command == null) {
            sender.sendMessage(Component.text("Unknown command. Type \"/help\" for help."));
            return;
        }
        String[] args = new String[parts.length - 1];
        System.arraycopy(parts, 1, args, 0, args.length);
        guard("command " + parts[0], () -> command.execute(sender, parts[0], args));
    }

    boolean permissionDefault(String node, boolean op) {
        // Only true, false and "not op" are read here; other spellings that Bukkit accepts for
        // not-op, such as "!op" or "notop", fall to the op default.
        String def = permissionDefaults.getOrDefault(node, "op").toLowerCase(Locale.ROOT);
        return switch (def) {
            case "true" -> true;
            case "false" -> false;
            case "not op" -> !op;
            default -> op;
        };
    }

    @Override
    public Scheduler getScheduler() {
        return scheduler;
    }

    @Override
    public Events getPluginManager() {
        return events;
    }

    @Override
    public Player getPlayer(UUID id) {
        for (PlayerImpl p : players.values()) {
            if (p.online && p.getUniqueId().equals(id)) {
                return p.player();
            }
        }
        return null;
    }

    public List<Player> getOnlinePlayers() {
        List<Player> out = new ArrayList<>();
        for (PlayerImpl p : players.values()) {
            if (p.online) {
                out.add(p.player());
            }
        }
        return out;
    }

    @Override
    public List<World> getWorlds() {
        return new ArrayList<>(worlds.values());
    }

    @Override
    public ScoreboardManager getScoreboardManager() {
        return board;
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, Component title) {
        return new InventoryImpl(owner, size, title);
    }

    @Override
    public PlayerProfile createProfile(UUID uuid) {
        return new Profile(uuid);
    }

    @Override
    public File getPluginsFolder() {
        return pluginsFolder;
    }
}
