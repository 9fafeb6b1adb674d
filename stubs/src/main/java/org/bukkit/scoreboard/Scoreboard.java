// Stand-in for the Paper API: only the members the plugin calls.
package org.bukkit.scoreboard;

public interface Scoreboard {
    Team getTeam(String teamName);

    Team registerNewTeam(String name);
}
