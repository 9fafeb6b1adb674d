// Stand-in for the Paper API: only the members the plugin calls.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import standin.Meta;

public class ItemStack {
    private final Material type;
    private Meta meta = new Meta();

    public ItemStack(Material type) {
        this.type = type;
    }

    public Material getType() {
        return type;
    }

    public ItemMeta getItemMeta() {
        return meta.copy();
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        // Null throws here; in Paper, null clears the item's meta.
        meta = ((Meta) itemMeta).copy();
        return true;
    }

    @Override
    public String toString() {
        return type.name();
    }
}
