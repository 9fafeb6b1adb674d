// Stand-in for the Paper API: only the members the plugin calls.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

public class EntityMountEvent extends EntityEvent implements Cancellable {
    private final Entity mount;

    public EntityMountEvent(Entity what, Entity mount) {
        super(what);
        this.mount = mount;
    }

    public Entity getMount() { return mount; }
}
