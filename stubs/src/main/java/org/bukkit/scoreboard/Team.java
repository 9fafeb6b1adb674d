// Stand-in for the Paper API: only the members the plugin calls.
package org.bukkit.scoreboard;

public interface Team {
    void addEntry(String entry);

    boolean removeEntry(String entry);

    void setOption(Option option, OptionStatus status);

    enum Option {
        COLLISION_RULE
    }

    enum OptionStatus {
        ALWAYS, NEVER
    }
}
