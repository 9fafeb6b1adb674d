/*
 * Handles clicks and drags in the morph picker by cancelling every click and drag whose top
 * inventory belongs to a MorphMenu, whichever slot or inventory it touches. For a click by a
 * player in the top inventory, it looks up the raw slot first in the menu's mob map and then in
 * the control slot constants. Sounds play at once, but closing, morphing, unmorphing and page or
 * filter changes run later through the scheduler's runTask. Page and filter changes go back
 * through MorphMenu, which rebuilds and reopens its inventory.
 */
package me.beltaza.spideyzmorphs.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import me.beltaza.spideyzmorphs.SpideyzMorphs;
import me.beltaza.spideyzmorphs.morph.MorphManager;
import me.beltaza.spideyzmorphs.morph.MorphType;
import me.beltaza.spideyzmorphs.util.Text;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;

/** Routes clicks inside {@link MorphMenu} to its actions. */
public final class MenuListener implements Listener {

    /**
     * Supplies the morph manager and the scheduler used to defer actions.
     */
    private final SpideyzMorphs plugin;

    public MenuListener(SpideyzMorphs plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onClick(InventoryClickEvent event) {
        // The holder check is what identifies the picker, and the cancel comes before any other
        // test so that even clicks in the player's own inventory, such as shift-clicks, cannot
        // move items into or out of the menu.
        if (!(event.getView().getTopInventory().getHolder(false) instanceof MorphMenu menu)) return;
        event.setCancelled(true);

        if (!(event.getWhoClicked() instanceof Player p)) return;
        // Clicks in the bottom inventory stay cancelled but trigger nothing, because only
        // top-inventory raw slots (0 to 53) match the menu layout.
        if (event.getClickedInventory() == null || event.getClickedInventory() != event.getView().getTopInventory()) return;

        int slot = event.getRawSlot();
        MorphManager morphs = plugin.morphs();

        // mobAt gives null for borders, controls and mob slots left empty on a short last page, so
        // those clicks fall through to the switch.
        MorphType type = menu.mobAt(slot);
        if (type != null) {
            // A disabled mob is reported as disabled even when it is also locked, because the
            // message key tests isDisabled first.
            if (!morphs.hasAccess(p, type) || morphs.isDisabled(type)) {
                p.playSound(p.getLocation(), Sound.ENTITY_VILLAGER_NO, 0.8f, 1.0f);
                Text.send(p, morphs.isDisabled(type) ? "morph-disabled" : "morph-locked",
                        Text.ph("mob", type.display()));
                return;
            }
            p.playSound(p.getLocation(), Sound.UI_BUTTON_CLICK, 0.7f, 1.4f);
            // Closing and morphing are deferred to a scheduled task rather than done inside the
            // click event handler.
            plugin.getServer().getScheduler().runTask(plugin, () -> {
                p.closeInventory();
                morphs.tryMorph(p, type);
            });
            return;
        }

        switch (slot) {
            case MorphMenu.SLOT_PREV:
                // build only places the arrow when a previous page exists, so otherwise this slot
                // holds a glass pane and the item type check ignores the click.
                if (event.getCurrentItem() == null || event.getCurrentItem().getType() != Material.ARROW) return;
                click(p);
                plugin.getServer().getScheduler().runTask(plugin, menu::prevPage);
                break;
            case MorphMenu.SLOT_NEXT:
                if (event.getCurrentItem() == null || event.getCurrentItem().getType() != Material.ARROW) return;
                click(p);
                plugin.getServer().getScheduler().runTask(plugin, menu::nextPage);
                break;
            case MorphMenu.SLOT_FILTER:
                click(p);
                plugin.getServer().getScheduler().runTask(plugin, menu::cycleFilter);
                break;
            case MorphMenu.SLOT_RANDOM:
                // The pool uses the same unlock rule as the icons but also drops the viewer's
                // current form; for example, a player with one unlocked mob who is already that
                // mob gets an empty pool and the click does nothing.
                List<MorphType> pool = new ArrayList<>();
                for (MorphType t : MorphType.values()) {
                    if (morphs.isDisabled(t) || !morphs.hasAccess(p, t)) continue;
                    if (morphs.get(p) != null && morphs.get(p).type() == t) continue;
                    pool.add(t);
                }
                if (pool.isEmpty()) return;
                // nextInt(size) picks an index from 0 to size minus one with equal chance.
                MorphType pick = pool.get(ThreadLocalRandom.current().nextInt(pool.size()));
                p.playSound(p.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 0.7f, 1.2f);
                plugin.getServer().getScheduler().runTask(plugin, () -> {
                    p.closeInventory();
                    morphs.tryMorph(p, pick);
                });
                break;
            case MorphMenu.SLOT_UNMORPH:
                // Clicking while human only plays the reject sound and leaves the menu open.
                if (!morphs.isMorphed(p)) {
                    p.playSound(p.getLocation(), Sound.ENTITY_VILLAGER_NO, 0.8f, 1.0f);
                    return;
                }
                plugin.getServer().getScheduler().runTask(plugin, () -> {
                    p.closeInventory();
                    morphs.unmorph(p, false);
                });
                break;
            case MorphMenu.SLOT_CLOSE:
                click(p);
                plugin.getServer().getScheduler().runTask(plugin, p::closeInventory);
                break;
            // Other slots, including borders, the info head and the help book, do nothing beyond
            // the cancel above.
            default:
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onDrag(InventoryDragEvent event) {
        // Drags are cancelled whenever the picker is open, even if they only cover
        // bottom-inventory slots.
        if (event.getView().getTopInventory().getHolder(false) instanceof MorphMenu) {
            event.setCancelled(true);
        }
    }

    /**
     * Shared click sound for navigation and close controls; mob clicks use their own pitch and
     * volume.
     */
    private void click(Player p) {
        p.playSound(p.getLocation(), Sound.UI_BUTTON_CLICK, 0.6f, 1.2f);
    }
}
