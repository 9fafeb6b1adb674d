// Stand-in server: a scoreboard team holding entries and options.
package standin;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import org.bukkit.scoreboard.Team;

public class TeamImpl implements Team {
    private final Set<String> entries = new HashSet<>();
    private final Map<Option, OptionStatus> options = new EnumMap<>(Option.class);

    @Override
    public void addEntry(String entry) {
        // The entry stays in any other team it was in, unlike Bukkit, which moves it.
        entries.add(entry);
    }

    @Override
    public boolean removeEntry(String entry) {
        return entries.remove(entry);
    }

    @Override
    public void setOption(Option option, OptionStatus status) {
        options.put(option, status);
    }
}
