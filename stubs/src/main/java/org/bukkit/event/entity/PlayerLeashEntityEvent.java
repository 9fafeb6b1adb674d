// Stand-in for the Paper API: only the members the plugin calls.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class PlayerLeashEntityEvent extends Event implements Cancellable {
    private final Entity entity;

    public PlayerLeashEntityEvent(Entity what) { entity = what; }

    public Entity getEntity() { return entity; }
}
