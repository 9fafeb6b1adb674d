/*
 * Bootstraps the plugin and routes its commands. onEnable stores the singleton and writes the
 * bundled config only if none exists. It then loads that config into the shared Settings and
 * builds the MorphManager before the AbilityHandler that receives it. Next it registers the two
 * listeners, and only after that does it start the manager. onDisable shuts the manager down only
 * if onEnable got far enough to create it. Other classes reach the settings, the manager and the
 * ability handler through the static get() and the accessors.
 */
package me.beltaza.spideyzmorphs;

import me.beltaza.spideyzmorphs.ability.AbilityHandler;
import me.beltaza.spideyzmorphs.gui.MenuListener;
import me.beltaza.spideyzmorphs.gui.MorphMenu;
import me.beltaza.spideyzmorphs.listener.MorphListener;
import me.beltaza.spideyzmorphs.morph.MorphManager;
import me.beltaza.spideyzmorphs.morph.MorphType;
import me.beltaza.spideyzmorphs.util.Settings;
import me.beltaza.spideyzmorphs.util.Text;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Plugin entry point: loads the settings, starts the morph manager and
 * handles the /morph and /unmorph commands.
 */
public final class SpideyzMorphs extends JavaPlugin {

    /**
     * Assigned in onEnable, so get() returns null until the plugin has been enabled.
     */
    private static SpideyzMorphs instance;

    private final Settings settings = new Settings();
    private MorphManager morphs;
    private AbilityHandler abilities;

    public static SpideyzMorphs get() {
        return instance;
    }

    @Override
    public void onEnable() {
        instance = this;
        saveDefaultConfig();
        // An edited config.yml is kept and read here, because saveDefaultConfig never overwrites
        // an existing file.
        settings.load(getConfig());
        morphs = new MorphManager(this);
        abilities = new AbilityHandler(this, morphs);
        getServer().getPluginManager().registerEvents(new MorphListener(this), this);
        getServer().getPluginManager().registerEvents(new MenuListener(this), this);
        morphs.start();
    }

    @Override
    public void onDisable() {
        // morphs is still null if onEnable failed before creating it, so this guard avoids a
        // NullPointerException on disable.
        if (morphs != null) {
            morphs.shutdown();
        }
    }

    public Settings settings() {
        return settings;
    }

    public MorphManager morphs() {
        return morphs;
    }

    public AbilityHandler abilities() {
        return abilities;
    }

    /** /morph opens the menu, /morph &lt;mob&gt; morphs by name, /unmorph returns to human. */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The pattern binds the player as p. Any other sender, such as the console, only gets the
        // players-only message.
        if (!(sender instanceof Player p)) {
            Text.send(sender, "players-only");
            return true;
        }
        // /unmorph ignores its arguments.
        if (command.getName().equals("unmorph")) {
            if (!morphs.unmorph(p, false)) {
                Text.send(p, "not-morphed");
            }
            return true;
        }
        if (args.length == 0) {
            MorphMenu.open(p);
            return true;
        }
        // Arguments are joined with single spaces, so a typed name like "cave spider" reaches
        // MorphType.match as one string.
        String name = String.join(" ", args);
        MorphType type = MorphType.match(name);
        if (type == null) {
            Text.send(p, "unknown-mob", Text.ph("mob", name));
        } else {
            morphs.tryMorph(p, type);
        }
        // Every path returns true, so Bukkit never prints the command's usage text.
        return true;
    }
}
