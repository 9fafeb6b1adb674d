// Stand-in for the Paper API: only the members the plugin calls.
package org.bukkit.event.entity;

import org.bukkit.entity.Slime;
import org.bukkit.event.Cancellable;

public class SlimeSplitEvent extends EntityEvent implements Cancellable {
    public SlimeSplitEvent(Slime slime) { super(slime); }

    @Override
    public Slime getEntity() { return (Slime) entity; }
}
