// Stand-in for the Paper API: only the members the plugin calls, and its name.
package org.bukkit.plugin;

import java.util.logging.Logger;

import org.bukkit.command.CommandExecutor;

public interface Plugin extends CommandExecutor {
    Logger getLogger();

    String getName();
}
