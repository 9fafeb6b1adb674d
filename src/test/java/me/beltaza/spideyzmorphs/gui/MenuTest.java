/*
 * Checks the morph menu through console clicks and printed item dumps. has() captures standard
 * output while the console prints the menu and chosen slots, then searches that text. menu() reads
 * the MorphMenu back as the open inventory's holder. The tests cover the page layout and lore,
 * next-tick morphing on click, hiding and locking by settings, paging and the category filter, the
 * random, unmorph and close buttons, and the rule that only this menu's clicks and drags are
 * cancelled.
 */
package me.beltaza.spideyzmorphs.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static me.beltaza.spideyzmorphs.morph.Category.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Base64;
import java.util.List;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import me.beltaza.spideyzmorphs.ServerFixture;
import me.beltaza.spideyzmorphs.morph.MorphType;
import net.kyori.adventure.text.Component;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.junit.jupiter.api.Test;

import standin.Meta;

/** J2 open the morph menu, J3 use the menu. */
class MenuTest extends ServerFixture {

    /**
     * System.out is swapped only around the dump, and restored before asserting so failures still
     * print.
     */
    private void has(int slot, String... want) {
        PrintStream old = System.out;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        System.setOut(new PrintStream(b));
        // Always dumps slots 4 and 49 plus the requested slot, so the player head and the
        // bottom-row text can be checked alongside it.
        run("Alex show", "Alex item 4", "Alex item " + slot, "Alex item 49");
        System.setOut(old);
        for (String w : want) {
            assertTrue(b.toString().contains(w), w + "\n" + b);
        }
    }

    private static MorphMenu menu(Player p) {
        // getHolder(false) asks Paper for the holder without a block-state snapshot.
        return (MorphMenu) impl(p).getOpenInventory().getTopInventory().getHolder(false);
    }

    private Player open(String... perms) {
        Player a = join("Alex");
        for (String m : perms) {
            run("Alex perm spideyzmorphs.morph." + m + " true");
        }
        run("Alex /morph");
        return a;
    }

    @Test
    void morphOpensTheMenu() {
        Player a = open();
        // The expected layout puts mobs in slots 9 to 44, which is 36 per page. With 65 morphs
        // that gives two pages. Rows 0 and 5 hold glass and controls: player head at 4, filter at
        // 47, random at 48, info at 50, close at 51 and paging arrows at 45 and 53.
        has(9, "Morphs ┃ Page 1/2", "0: ORANGE_STAINED", "45: ORANGE_STAINED", "52: YELLOW_STAINED",
                "9: PLAYER_HEAD \"Spider\" (textured head)", "11: CREEPER_HEAD \"Creeper\"", "44: PLAYER_HEAD \"Slime",
                "4: PLAYER_HEAD \"Alex", "47: NETHER_STAR \"Filter: All", "48: ENDER_EYE", "50: KNOWLEDGE_BOOK",
                "51: BARRIER", "53: ARROW", "Hostile Morph", "Health: 8 hearts", "Size: Small",
                "PASSIVES\n     • Wall Climbing", "Pounce (6s cooldown)", "Click to morph!", "Current form: Human",
                "Unlocked: 65/65", "already human");
        Inventory top = impl(a).getOpenInventory().getTopInventory();
        assertEquals(a, ((Meta) top.getItem(4).getItemMeta()).getOwningPlayer());
        // The head's textures property decodes to JSON that contains the morph's icon string.
        assertTrue(new String(Base64.getDecoder().decode(((Meta) top.getItem(9).getItemMeta()).getPlayerProfile()
                .getProperties().iterator().next().getValue())).contains("texture/" + MorphType.SPIDER.icon()));
    }

    @Test
    void clickingAMobMorphsNextTick() {
        Player a = open();
        run("Alex click 9");
        // The click only schedules the morph. It and the menu closing happen on the next tick.
        assertFalse(plugin.morphs().isMorphed(a));
        tick(1);
        assertNull(impl(a).getOpenInventory());
        assertEquals(MorphType.SPIDER, plugin.morphs().get(a).type());
    }

    @Test
    void loreFollowsStateAndDisabledAreHidden() {
        plugin.settings().healthMultiplier = 1.5;
        plugin.settings().disabledMorphs.add(MorphType.CAVE_SPIDER);
        join("Alex");
        run("Alex /morph zombie", "Alex /morph");
        // Zombie's 10 hearts × 1.5 gives 15. Hiding the disabled cave spider shifts creeper to
        // slot 10 and zombie to 11, and the count becomes 64/65.
        has(11, "11: ZOMBIE_HEAD \"Zombie ✔\" (glint)", "10: CREEPER_HEAD", "Health: 15 hearts",
                "WEAKNESSES\n     • Undead", "You are this mob right now", "Current form: Zombie", "Unlocked: 64/65",
                "Currently: Zombie", "44: PLAYER_HEAD \"Magma");
        plugin.settings().perMorphPermission = true;
        run("Alex /morph");
        // Per-morph permission with no granted nodes locks everything, giving 0/65.
        has(10, "✖ Locked", "Unlocked: 0/65");
    }

    @Test
    void lockedDisabledAndEmptyRandomAreRefused() {
        plugin.settings().perMorphPermission = true;
        Player a = open("cow");
        MorphMenu m = menu(a);
        run("Alex click 9");
        assertTrue(lastChat(a).contains("haven't unlocked the Spider"));
        plugin.settings().disabledMorphs.add(MorphType.COW);
        run("Alex click 26");
        assertTrue(lastChat(a).contains("Cow morph is disabled"));
        run("Alex click 48");
        tick(1);
        // The three refused clicks yield exactly two refusal sounds. The same menu instance stays
        // open and no morph happens.
        assertEquals(List.of("ENTITY_VILLAGER_NO", "ENTITY_VILLAGER_NO"), impl(a).sounds);
        assertEquals(m, menu(a));
        assertFalse(plugin.morphs().isMorphed(a));
    }

    @Test
    void arrowsTurnPagesFilterCycles() {
        Player a = open();
        run("Alex click 45");
        tick(1);
        // The previous-page arrow on page 1 leaves the first page showing.
        assertEquals(MorphType.SPIDER, menu(a).mobAt(9));
        run("Alex click 53");
        tick(1);
        run("Alex click 53");
        tick(1);
        assertEquals(MorphType.values()[36], menu(a).mobAt(9));
        // Page 2 starts at enum index 36. The remaining 29 morphs fill slots 9 to 37, so slot 38
        // is empty.
        assertNull(menu(a).mobAt(38));
        run("Alex click 45");
        tick(1);
        assertEquals(MorphType.SPIDER, menu(a).mobAt(9));
        run("Alex click 53");
        tick(1);
        // The filter cycles in this order, ending back at ALL. Each step must list the first 36
        // morphs of that category in enum order and show the category's icon in slot 47.
        for (var c : List.of(PASSIVE, NEUTRAL, HOSTILE, AQUATIC, BOSS, ALL)) {
            run("Alex click 47");
            tick(1);
            MorphMenu m = menu(a);
            assertEquals(Stream.of(MorphType.values()).filter(t -> c == ALL || t.category() == c).limit(36).toList(),
                    IntStream.range(9, 45).mapToObj(m::mobAt).takeWhile(t -> t != null).toList());
            assertEquals(c.icon(), impl(a).getOpenInventory().getTopInventory().getItem(47).getType());
        }
    }

    @Test
    void randomUnmorphAndCloseButtons() {
        plugin.settings().perMorphPermission = true;
        Player a = open("spider");
        run("Alex click 48");
        tick(1);
        assertEquals(MorphType.SPIDER, plugin.morphs().get(a).type());
        assertNull(impl(a).getOpenInventory());
        run("Alex /morph", "Alex click 48");
        tick(1);
        run("Alex click 49");
        tick(1);
        assertFalse(plugin.morphs().isMorphed(a));
        assertNull(impl(a).getOpenInventory());
        run("Alex /morph", "Alex click 49");
        tick(1);
        assertTrue(impl(a).sounds.contains("ENTITY_VILLAGER_NO"));
        run("Alex click 51");
        tick(1);
        assertNull(impl(a).getOpenInventory());
    }

    @Test
    void clicksAndDragsAreCancelledGlassHelpInfoIdle() {
        Player a = open();
        InventoryView v = impl(a).getOpenInventory();
        for (int s : new int[] {0, 4, 50, 46, 60}) {
            // Slot 60 lies past the 54-slot top inventory, so clicks in the player's own inventory
            // are cancelled too.
            assertTrue(server.call(new InventoryClickEvent(v, s)).isCancelled());
        }
        assertTrue(server.call(new InventoryDragEvent(v)).isCancelled());
        tick(1);
        assertEquals(v, impl(a).getOpenInventory());
        // Glass, the player head, help and info do nothing: no sound, no message, and the view
        // stays open.
        assertTrue(impl(a).sounds.isEmpty() && impl(a).messages.isEmpty());
        v = a.openInventory(Bukkit.createInventory(null, 9, Component.text("Chest")));
        // Inventories that are not the morph menu keep normal click and drag handling.
        assertFalse(server.call(new InventoryClickEvent(v, 0)).isCancelled());
        assertFalse(server.call(new InventoryDragEvent(v)).isCancelled());
    }
}
