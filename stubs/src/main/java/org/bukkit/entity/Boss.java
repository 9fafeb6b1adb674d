// Stand-in for the Paper API: only the members the plugin calls.
package org.bukkit.entity;

import org.bukkit.boss.BossBar;

public interface Boss extends Entity {
    BossBar getBossBar();
}
