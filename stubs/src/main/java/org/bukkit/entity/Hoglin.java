// Stand-in for the Paper API: only the members the plugin calls.
package org.bukkit.entity;

public interface Hoglin extends Ageable {
    void setImmuneToZombification(boolean flag);
}
