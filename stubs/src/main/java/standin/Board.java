// Stand-in server: the scoreboard manager and its main scoreboard in one.
package standin;

import java.util.HashMap;
import java.util.Map;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;
import org.bukkit.scoreboard.Team;

public class Board implements ScoreboardManager, Scoreboard {
    private final Map<String, Team> teams = new HashMap<>();

    @Override
    public Scoreboard getMainScoreboard() {
        // The manager is its own main scoreboard, so every caller shares one team map.
        return this;
    }

    @Override
    public Team getTeam(String teamName) {
        return teams.get(teamName);
    }

    @Override
    public Team registerNewTeam(String name) {
        if (teams.containsKey(name)) {
            throw new IllegalArgumentException("Team name '" + name + "' is already in use");
        }
        Team team = new TeamImpl();
        teams.put(name, team);
        return team;
    }
}
