// Stand-in for the Paper API: only the members the plugin calls.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.InventoryView;

public abstract class InventoryInteractEvent extends InventoryEvent implements Cancellable {
    public InventoryInteractEvent(InventoryView transaction) { super(transaction); }

    public HumanEntity getWhoClicked() { return getView().getPlayer(); }
}
