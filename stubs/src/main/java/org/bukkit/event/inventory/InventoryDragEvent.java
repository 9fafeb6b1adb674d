// Stand-in for the Paper API: only the members the plugin calls.
package org.bukkit.event.inventory;

import org.bukkit.inventory.InventoryView;

public class InventoryDragEvent extends InventoryInteractEvent {
    public InventoryDragEvent(InventoryView view) { super(view); }
}
