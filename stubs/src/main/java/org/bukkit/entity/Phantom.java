// Stand-in for the Paper API: only the members the plugin calls.
package org.bukkit.entity;

public interface Phantom extends Mob {
    void setShouldBurnInDay(boolean shouldBurnInDay);
}
