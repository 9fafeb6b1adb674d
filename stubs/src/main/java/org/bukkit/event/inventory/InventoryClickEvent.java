// Stand-in for the Paper API: only the members the plugin calls.
package org.bukkit.event.inventory;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryInteractEvent {
    private final int rawSlot;

    public InventoryClickEvent(InventoryView view, int rawSlot) {
        super(view);
        this.rawSlot = rawSlot;
    }

    public int getRawSlot() { return rawSlot; }

    public Inventory getClickedInventory() {
        if (rawSlot < 0) return null;
        Inventory top = getView().getTopInventory();
        return rawSlot < top.getSize() ? top : getView().getBottomInventory();
    }

    public ItemStack getCurrentItem() {
        Inventory clicked = getClickedInventory();
        if (clicked == null) return null;
        Inventory top = getView().getTopInventory();
        // Bottom index is raw slot minus top size; Paper's slot conversion places the hotbar
        // differently.
        return clicked == top ? clicked.getItem(rawSlot) : clicked.getItem(rawSlot - top.getSize());
    }
}
