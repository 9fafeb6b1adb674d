// Stand-in for the Paper API: only the members the plugin calls.
package org.bukkit.entity;

public interface Bat extends Mob {
    void setAwake(boolean state);
}
