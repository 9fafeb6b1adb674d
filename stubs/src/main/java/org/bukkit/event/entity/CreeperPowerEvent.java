// Stand-in for the Paper API: only the members the plugin calls.
package org.bukkit.event.entity;

import org.bukkit.entity.Creeper;
import org.bukkit.event.Cancellable;

public class CreeperPowerEvent extends EntityEvent implements Cancellable {
    public CreeperPowerEvent(Creeper creeper) { super(creeper); }

    @Override
    public Creeper getEntity() { return (Creeper) entity; }
}
