// Stand-in for the Paper API: only the members the plugin calls.
package org.bukkit;

public interface OfflinePlayer {
    boolean isOnline();
}
