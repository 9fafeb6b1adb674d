// Stand-in for the Paper API: only the members the plugin calls.
package org.bukkit.boss;

public interface BossBar {
    void setVisible(boolean visible);

    void removeAll();
}
