// Stand-in for the Paper API: a command from plugin.yml, run by its plugin's executor.
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

public final class PluginCommand extends Command {
    private final Plugin owner;

    public PluginCommand(String name, Plugin owner) {
        super(name);
        this.owner = owner;
    }

    @Override
    public boolean execute(CommandSender sender, String commandLabel, String[] args) {
        return owner.onCommand(sender, this, commandLabel, args);
    }
}
