/*
 * Builds a 54-slot chest inventory for picking morphs and acts as its own InventoryHolder, which
 * lets a click listener recognise the menu by its holder. build() filters mob types by the current
 * category, hides disabled ones, clamps the page and creates a fresh inventory. It fills the top
 * and bottom borders, up to 36 mob icons in slots 9 to 44, the info head and the bottom-row
 * controls, and records each mob slot in a map that mobAt reads. The page and filter methods
 * change state and call build and then open, so each change replaces the viewed inventory with a
 * new one. open() depends on build() having run, because the inventory is null until then.
 */
package me.beltaza.spideyzmorphs.gui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.beltaza.spideyzmorphs.SpideyzMorphs;
import me.beltaza.spideyzmorphs.morph.ActiveMorph;
import me.beltaza.spideyzmorphs.morph.Category;
import me.beltaza.spideyzmorphs.morph.MorphManager;
import me.beltaza.spideyzmorphs.morph.MorphType;
import me.beltaza.spideyzmorphs.morph.Trait;
import me.beltaza.spideyzmorphs.util.Heads;
import me.beltaza.spideyzmorphs.util.Text;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * The morph picker GUI.
 *
 * Layout (54 slots):
 * <pre>
 *  0  1  2  3  4  5  6  7  8
 *  9 .. .............. .. 17        <- mobs
 * 18 .. .............. .. 26
 * 27 .. .............. .. 35
 * 36 .. .............. .. 44
 * 45 46 47 48 49 50 51 52 53
 * </pre>
 * The top and bottom rows are glass borders; the bottom row holds the controls.
 */
public final class MorphMenu implements InventoryHolder {

    // Control slots in the top and bottom rows.
    public static final int SLOT_INFO    = 4;
    /**
     * Control slots are filled after the border loop and overwrite its glass; 46 and 52 keep their
     * glass, and the info head likewise replaces slot 4.
     */
    public static final int SLOT_PREV    = 45;
    public static final int SLOT_FILTER  = 47;
    public static final int SLOT_RANDOM  = 48;
    public static final int SLOT_UNMORPH = 49;
    public static final int SLOT_HELP    = 50;
    public static final int SLOT_CLOSE   = 51;
    public static final int SLOT_NEXT    = 53;

    /** Slots reserved for mobs (one full page). */
    private static final int FIRST_MOB_SLOT = 9;
    /**
     * Four rows of nine, so mob icons fill slots 9 through 44.
     */
    private static final int PER_PAGE = 36;

    /**
     * The player whose access, current morph and head drive the contents, and who is shown the
     * inventory.
     */
    private final Player viewer;
    /** slot -> mob for the current page, so clicks can be resolved cheaply. */
    private final Map<Integer, MorphType> slots = new HashMap<>();

    /**
     * Null until build() first runs; each build replaces it.
     */
    private Inventory inventory;
    /**
     * Zero-based page index; nextPage and prevPage may push it out of range until build clamps it.
     */
    private int page;
    private Category filter;

    /**
     * The constructor does not build; callers must call build() before open().
     */
    public MorphMenu(Player viewer, int page, Category filter) {
        this.viewer = viewer;
        this.page = page;
        this.filter = filter;
    }

    public static void open(Player p) {
        // Every fresh menu starts on the first page with the ALL filter.
        new MorphMenu(p, 0, Category.ALL).build().open();
    }

    /** Open the already-built inventory. */
    public void open() {
        viewer.openInventory(inventory);
    }

    public MorphMenu build() {
        List<MorphType> list = filtered();
        // Page count is ceil(size / 36) with a minimum of 1; for example, 37 types give 2 pages
        // and 0 types give 1 page.
        int pages = Math.max(1, (int) Math.ceil(list.size() / (double) PER_PAGE));
        // Clamps to 0 through pages minus 1; for example, index 5 with 2 pages becomes 1, and -1
        // becomes 0.
        page = Math.max(0, Math.min(page, pages - 1));

        Component title = Text.mm(Text.gradient("<bold>SpideyzMorphs</bold>")
                + " <dark_gray>┃</dark_gray> <#8a8a8a>Page " + (page + 1) + "/" + pages + "</#8a8a8a>");
        // Passing this as holder ties the inventory to the menu, which the listener checks via the
        // top inventory's holder.
        inventory = Bukkit.createInventory(this, 54, title);
        // The map is reused across rebuilds and must be cleared, or slots from the previous page
        // or filter would still resolve to mobs.
        slots.clear();

        // Borders.
        for (int i = 0; i < 9; i++) {
            // Alternates pane colour by column parity in the top and bottom rows.
            inventory.setItem(i, glass(i % 2 == 0 ? Material.ORANGE_STAINED_GLASS_PANE : Material.YELLOW_STAINED_GLASS_PANE));
            inventory.setItem(45 + i, glass(i % 2 == 0 ? Material.ORANGE_STAINED_GLASS_PANE : Material.YELLOW_STAINED_GLASS_PANE));
        }

        MorphManager manager = SpideyzMorphs.get().morphs();
        ActiveMorph current = manager.get(viewer);

        // Mob heads.
        int start = page * PER_PAGE;
        // The loop stops at the end of the list; for example, with 40 types, page index 1 starts
        // at 36 and fills only slots 9 to 12, leaving the rest empty and unmapped.
        for (int i = 0; i < PER_PAGE && start + i < list.size(); i++) {
            MorphType type = list.get(start + i);
            int slot = FIRST_MOB_SLOT + i;
            boolean active = current != null && current.type() == type;
            // An icon counts as unlocked only with access and while not disabled; this only
            // changes the status line, since clicks are checked again by the listener.
            boolean unlocked = manager.hasAccess(viewer, type) && !manager.isDisabled(type);
            inventory.setItem(slot, mobIcon(type, active, unlocked));
            slots.put(slot, type);
        }

        // Player info head.
        inventory.setItem(SLOT_INFO, infoItem(manager, current));

        // Controls.
        if (page > 0) {
            // page is zero-based, so it equals the previous page's one-based number; for example,
            // index 2 (shown as page 3) reads "Go to page 2", and the next button uses page + 2
            // for the same reason.
            inventory.setItem(SLOT_PREV, button(Material.ARROW, "<#FFA200><bold>« Previous Page",
                    List.of("<gray>Go to page <#FFD500>" + page + "</#FFD500>")));
        }
        if (page < pages - 1) {
            inventory.setItem(SLOT_NEXT, button(Material.ARROW, "<#FFA200><bold>Next Page »",
                    List.of("<gray>Go to page <#FFD500>" + (page + 2) + "</#FFD500>")));
        }
        inventory.setItem(SLOT_FILTER, filterItem());
        inventory.setItem(SLOT_RANDOM, button(Material.ENDER_EYE, Text.gradient("<bold>Random Morph"), List.of(
                "<gray>Feeling lucky?",
                "<gray>Turn into a <#FFD500>random</#FFD500> mob!",
                "",
                "<#FFA200>▶ Click to roll")));
        // The unmorph button is grey with no click hint when human, and names the current form
        // otherwise.
        inventory.setItem(SLOT_UNMORPH, current == null
                ? button(Material.ARMOR_STAND, "<#8a8a8a><bold>Return to Human",
                        List.of("<gray>You are already human."))
                : button(Material.ARMOR_STAND, "<#FF4D4D><bold>Return to Human",
                        List.of("<gray>Currently: <#FFD500>" + current.type().display(),
                                "",
                                "<#FFA200>▶ Click to unmorph")));
        inventory.setItem(SLOT_HELP, button(Material.KNOWLEDGE_BOOK, Text.gradient("<bold>How it works"), List.of(
                "<#FFA200>①</#FFA200> <gray>Click a mob head to morph",
                "<#FFA200>②</#FFA200> <gray>Press <#FFD500>[F]</#FFD500> to use the ability",
                "<#FFA200>③</#FFA200> <gray>Passive powers are always on",
                "<#FFA200>④</#FFA200> <gray>Use <#FFD500>/unmorph</#FFD500> to turn back",
                "",
                "<#8a8a8a>No mods needed - pure server magic!")));
        inventory.setItem(SLOT_CLOSE, button(Material.BARRIER, "<#FF4D4D><bold>Close", List.of("<gray>Close this menu")));

        return this;
    }

    /* ---------------------------------------------------------------- items */

    private List<MorphType> filtered() {
        // Keeps MorphType.values() order; ALL passes every category, and any other filter keeps
        // only types of that category.
        List<MorphType> out = new ArrayList<>();
        MorphManager manager = SpideyzMorphs.get().morphs();
        for (MorphType t : MorphType.values()) {
            // Disabled mobs are hidden entirely, not just locked.
            if (manager.isDisabled(t)) continue;
            if (filter != Category.ALL && t.category() != filter) continue;
            out.add(t);
        }
        return out;
    }

    private ItemStack mobIcon(MorphType type, boolean active, boolean unlocked) {
        ItemStack item = Heads.of(type.icon());
        ItemMeta meta = item.getItemMeta();

        meta.displayName(Text.item(Text.gradient("<bold>" + type.display() + "</bold>")
                + (active ? " <#7CFF6B>✔</#7CFF6B>" : "")));

        List<String> lore = new ArrayList<>();
        lore.add("<dark_gray>" + type.category().display() + " Morph");
        lore.add("");
        // Divides by two to show hearts from health points after the configured multiplier; for
        // example, health 20 with multiplier 1.5 shows 15 hearts, and health 9 with multiplier 1
        // shows 4.5.
        lore.add("<#FF5C5C>❤</#FF5C5C> <gray>Health: <white>" + fmt(type.health() * SpideyzMorphs.get().settings().healthMultiplier / 2.0) + " hearts");
        lore.add("<#FFA200>⬍</#FFA200> <gray>Size: <white>" + sizeName(type.scale()));
        lore.add("");
        lore.add("<#FFD500><bold>✦ PASSIVES</bold>");
        // Traits are read twice: the first pass lists non-weakness traits and notes whether any
        // weakness exists, and the second adds a weakness section only in that case.
        boolean anyWeak = false;
        for (Trait trait : type.traits()) {
            if (trait.isWeakness()) {
                anyWeak = true;
                continue;
            }
            lore.add(" <#FFA200>•</#FFA200> <white>" + trait.display() + " <dark_gray>- " + trait.description());
        }
        if (anyWeak) {
            lore.add("");
            lore.add("<#FF4D4D><bold>✖ WEAKNESSES</bold>");
            for (Trait trait : type.traits()) {
                if (trait.isWeakness()) {
                    lore.add(" <#FF4D4D>•</#FF4D4D> <white>" + trait.display() + " <dark_gray>- " + trait.description());
                }
            }
        }
        lore.add("");
        lore.add("<#FFD500><bold>⚡ ABILITY</bold> <dark_gray>[F]");
        // The cooldown is rounded to whole seconds for display; for example, 2.5 shows 3 and 2.4
        // shows 2.
        int cd = (int) Math.round(SpideyzMorphs.get().morphs().cooldownSeconds(type.ability()));
        lore.add(" <#FF6A00>" + type.ability().display() + "</#FF6A00> <dark_gray>(" + cd + "s cooldown)");
        lore.add(" <gray>" + type.ability().description());
        lore.add("");
        // The active state takes precedence over the locked state in the status line.
        if (active) {
            lore.add("<#7CFF6B>✔ You are this mob right now");
        } else if (!unlocked) {
            lore.add("<#FF4D4D>✖ Locked");
        } else {
            lore.add("<#FFA200>▶ Click to morph!");
        }

        meta.lore(Text.lore(lore));
        if (active) {
            // The glint marks the viewer's current form among the icons.
            meta.setEnchantmentGlintOverride(true);
        }
        // Hides every item flag so only the custom name and lore show.
        meta.addItemFlags(ItemFlag.values());
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack infoItem(MorphManager manager, ActiveMorph current) {
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) head.getItemMeta();
        meta.setOwningPlayer(viewer);
        meta.displayName(Text.item(Text.gradient("<bold><name></bold>"), Text.ph("name", viewer.getName())));

        List<String> lore = new ArrayList<>();
        lore.add("<dark_gray>SpideyzMorphs by ExampleDev");
        lore.add("");
        lore.add("<gray>Current form: " + (current == null ? "<white>Human" : "<#FFD500>" + current.type().display()));
        if (current != null) {
            lore.add("<gray>Ability: <#FFA200>" + current.type().ability().display() + " <dark_gray>[F]");
        }
        // The total counts every MorphType, including disabled ones hidden from the grid.
        lore.add("<gray>Unlocked: <#FFD500>" + manager.unlockedCount(viewer) + "</#FFD500><dark_gray>/</dark_gray><white>" + MorphType.values().length);
        lore.add("");
        lore.add("<#8a8a8a>Pick any mob below to transform!");

        meta.lore(Text.lore(lore));
        head.setItemMeta(meta);
        return head;
    }

    private ItemStack filterItem() {
        List<String> lore = new ArrayList<>();
        lore.add("<gray>Show only one type of mob.");
        lore.add("");
        for (Category c : Category.values()) {
            // Marks the selected category with an arrow and indents the others to align.
            lore.add((c == filter ? "<#FFD500>▶ " : "<dark_gray>  ") + c.colored());
        }
        lore.add("");
        lore.add("<#FFA200>▶ Click to switch");
        return button(filter.icon(), Text.gradient("<bold>Filter: " + filter.display()), lore);
    }

    private static ItemStack button(Material material, String name, List<String> lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(Text.item(name));
        meta.lore(Text.lore(lore));
        meta.addItemFlags(ItemFlag.values());
        item.setItemMeta(meta);
        return item;
    }

    private static ItemStack glass(Material material) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        // Border panes show no tooltip on hover.
        meta.setHideTooltip(true);
        item.setItemMeta(meta);
        return item;
    }

    private static String fmt(double v) {
        // Whole values print without decimals and others with one decimal in US locale, so the
        // separator is always a dot; for example, 10.0 gives "10" and 4.5 gives "4.5".
        return v == Math.floor(v) ? String.valueOf((int) v) : String.format(Locale.US, "%.1f", v);
    }

    private static String sizeName(double scale) {
        // Each bound is inclusive; for example, 0.60 is Small, 1.0 is Normal, 1.2 is Large and
        // anything above 1.35 is Giant.
        if (scale <= 0.35) return "Tiny";
        if (scale <= 0.60) return "Small";
        if (scale <= 1.05) return "Normal";
        if (scale <= 1.35) return "Large";
        return "Giant";
    }

    /* -------------------------------------------------------------- state */

    public MorphType mobAt(int slot) {
        // Null for any slot not holding a mob icon on the current page.
        return slots.get(slot);
    }

    public void nextPage() {
        // No bounds check here; build clamps the index, so overshooting stays on the last page.
        page++;
        rebuild();
    }

    public void prevPage() {
        page--;
        rebuild();
    }

    public void cycleFilter() {
        // Page resets to 0 because the new filter can yield fewer pages.
        filter = filter.next();
        page = 0;
        rebuild();
    }

    private void rebuild() {
        // Creates a new inventory and opens it for the viewer, replacing the one on screen; the
        // listener calls this path from a scheduled task.
        build().open();
    }

    @Override
    public Inventory getInventory() {
        // Returns the most recently built inventory, or null before the first build.
        return inventory;
    }
}
