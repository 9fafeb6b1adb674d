// Stand-in for the Paper API: only the members the plugin calls.
package org.bukkit.entity;

public interface Explosive extends Entity {
    void setYield(float yield);

    void setIsIncendiary(boolean isIncendiary);
}
