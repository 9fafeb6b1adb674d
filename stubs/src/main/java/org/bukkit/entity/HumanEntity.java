// Stand-in for the Paper API: only the members the plugin calls.
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

/**
 * Bukkit's HumanEntity also extends AnimalTamer, but this stub does not.
 */
public interface HumanEntity extends LivingEntity, InventoryHolder {
    String getName();

    GameMode getGameMode();

    PlayerInventory getInventory();

    InventoryView openInventory(Inventory inventory);

    void closeInventory();

    int getFoodLevel();

    void setFoodLevel(int value);

    float getSaturation();

    void setSaturation(float value);
}
