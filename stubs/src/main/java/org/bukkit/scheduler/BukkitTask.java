// Stand-in for the Paper API: only the members the plugin calls, and isCancelled.
package org.bukkit.scheduler;

public interface BukkitTask {
    void cancel();

    boolean isCancelled();
}
