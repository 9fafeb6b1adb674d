// Stand-in for the Paper API: only the members the plugin calls.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public interface ThrownPotion extends ThrowableProjectile {
    void setItem(ItemStack item);
}
