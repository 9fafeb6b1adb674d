// Stand-in server: an inventory (chest menus and player inventories) in an array; a new helmet is shown to viewers.
package standin;

import java.util.Map;

import io.papermc.paper.event.entity.EntityEquipmentChangedEvent;
import net.kyori.adventure.text.Component;
import org.bukkit.Material;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class InventoryImpl implements PlayerInventory {
    private final InventoryHolder holder;
    private final ItemStack[] items;
    private final Component title;

    public InventoryImpl(InventoryHolder holder, int size, Component title) {
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title;
    }

    public Component title() {
        return title;
    }

    @Override
    public void setItem(int index, ItemStack item) {
        // Only the array changes here; in a Paper player inventory slot 39 is the helmet, but this
        // stub keeps the helmet in the holder's equipment.
        items[index] = item;
    }

    @Override
    public ItemStack getItem(int index) {
        return items[index];
    }

    @Override
    public int getSize() {
        return items.length;
    }

    @Override
    public InventoryHolder getHolder(boolean useSnapshot) {
        // useSnapshot is ignored here, while Paper uses it to choose whether a block holder comes
        // back as a snapshot.
        return holder;
    }

    @Override
    public ItemStack getHelmet() {
        return ((LivingEntity) holder).getEquipment().getItem(EquipmentSlot.HEAD);
    }

    @Override
    public void setHelmet(ItemStack helmet) {
        Player p = (Player) holder;
        p.getEquipment().setItem(EquipmentSlot.HEAD, helmet);
        for (Player viewer : p.getTrackedBy()) {
            viewer.sendEquipmentChange(p, Map.of(EquipmentSlot.HEAD,
                    helmet != null ? helmet : new ItemStack(Material.AIR)));
        }
        EntityImpl.of(p).world().server.call(new EntityEquipmentChangedEvent(p));
    }
}
