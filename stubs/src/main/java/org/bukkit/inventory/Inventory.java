// Stand-in for the Paper API: only the members the plugin calls.
package org.bukkit.inventory;

public interface Inventory {
    void setItem(int index, ItemStack item);

    ItemStack getItem(int index);

    int getSize();

    InventoryHolder getHolder(boolean useSnapshot);
}
