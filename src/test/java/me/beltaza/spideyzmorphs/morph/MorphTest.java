/*
 * Runs the /morph and /unmorph commands and the manager's public calls on the test server,
 * checking which attempts are refused and what a successful morph or unmorph changes. Most checks
 * compare lists of values read back through small helpers: form() gives the active type or null,
 * types() the disguise entity types, and at() attribute values. The no() helper snapshots form,
 * disguises and max health before its setup steps, runs one /morph, then requires both the
 * expected chat text and an unchanged snapshot.
 */
package me.beltaza.spideyzmorphs.morph;

import static org.bukkit.attribute.Attribute.*;
import static org.bukkit.entity.EntityType.*;
import static org.bukkit.potion.PotionEffectType.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import me.beltaza.spideyzmorphs.ServerFixture;
import me.beltaza.spideyzmorphs.SpideyzMorphs;
import me.beltaza.spideyzmorphs.util.Settings;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;

/** J4 morph by name, J5 become a mob, J6 return to human, J16 calls for other plugins. */
class MorphTest extends ServerFixture {
    /**
     * Prefix for script lines that set one of Alex's permissions, completed with the node suffix
     * and true or false.
     */
    private static final String P = "Alex perm spideyzmorphs.";

    private MorphType form(Player p) {
        ActiveMorph a = plugin.morphs().get(p);
        return a == null ? null : a.type();
    }

    /**
     * Fails with a NullPointerException if the player lacks one of the attributes.
     */
    private List<Double> at(Player p, Attribute... as) {
        return Stream.of(as).map(a -> p.getAttribute(a).getValue()).toList();
    }

    private List<?> types(Player p) {
        return disguises(p).stream().map(Entity::getType).toList();
    }

    /**
     * The snapshot is taken before the pre steps run, so those steps must not change form,
     * disguises or max health; msg is used as a regular expression, so a dot in it matches any
     * character.
     */
    private void no(Player p, String msg, String mob, String... pre) {
        var was = Arrays.asList(form(p), types(p), at(p, MAX_HEALTH));
        run(pre);
        run("Alex /morph " + mob);
        assertTrue(lastChat(p).matches(".*" + msg + ".*"), lastChat(p));
        assertEquals(was, Arrays.asList(form(p), types(p), at(p, MAX_HEALTH)));
    }

    @Test
    void j4MorphByNameInAnyCase() {
        Player a = join("Alex");
        plugin.settings().morphCooldown = 0;
        // Spaces, hyphens and any letter case all resolve to the same type; unmorphing first keeps
        // each try from hitting the already-morphed refusal checked in j5.
        for (String n : List.of("cave spider", "Cave-Spider", "CAVE_SPIDER")) {
            run("Alex /unmorph", "Alex /morph " + n);
            assertEquals(MorphType.CAVE_SPIDER, form(a), n);
        }
        no(a, "Unknown mob: dragon.", "dragon");
    }

    @Test
    void j5RefusalsWithMessages() {
        Player a = join("Alex");
        Settings s = plugin.settings();
        // The refusals are checked in turn, each one removed by the next setup step: no use
        // permission, a disabled morph, a missing per-morph permission, a disabled world, then
        // spectator mode.
        no(a, "have permission", "spider", P + "use false");
        run(P + "use true");
        s.disabledMorphs.add(MorphType.SPIDER);
        no(a, "Spider morph is disabled", "spider");
        s.disabledMorphs.clear();
        s.perMorphPermission = true;
        s.disabledWorlds.add("nether");
        // With per-morph permission on, Alex needs morph.spider, but morph.all also counts, since
        // with it the refusal comes from the world instead.
        no(a, "unlocked the Spider", "spider");
        no(a, "in this world", "spider", P + "morph.spider true", "Alex world nether");
        no(a, "in this world", "spider", P + "morph.spider false", P + "morph.all true");
        // bypass.world gets Alex past the disabled world, leaving spectator mode as the reason.
        no(a, "in spectator", "spider", P + "bypass.world true", "Alex gamemode spectator");
        run("Alex gamemode survival", "Alex /morph spider");
        no(a, "already morphed into Spider", "spider");
        // This test keeps the cooldown, so a bat is refused right after the spider; the pattern
        // allows 5.0s or 4.x seconds for time passed. The bypass permission alone does not help,
        // nor does the ops setting alone; the bat morph goes through only with both.
        no(a, "Wait (5.0|4.\\d)s before", "bat", P + "bypass.cooldown true");
        s.opsBypassCooldown = true;
        no(a, "Wait ", "bat", P + "bypass.cooldown false");
        run(P + "bypass.cooldown true", "Alex /morph bat");
        assertEquals(MorphType.BAT, form(a));
    }

    @Test
    void j5MorphGivesDisguiseAndState() {
        Player a = join("Alex"), b = join("Bo");
        Settings s = plugin.settings();
        s.morphCooldown = 0;
        s.maxScale = 1.2;
        a.setHealth(10);
        run("Alex /morph iron golem");
        // The first disguise entity is the one others see, the second is the owner's self-view.
        Entity d = disguises(a).get(0), self = disguises(a).get(1);
        assertEquals(List.of(IRON_GOLEM, IRON_GOLEM), types(a));
        assertEquals(List.of("Alex", a.getUniqueId().toString()), List.of(d.getName(),
                d.getPersistentDataContainer().get(plugin.morphs().disguiseKey, PersistentDataType.STRING)));
        // Alex cannot see his own disguise but sees the self-view; Bob sees the reverse.
        assertEquals(List.of(false, true, true, false),
                List.of(impl(a).canSee(d), impl(b).canSee(d), impl(a).canSee(self), impl(b).canSee(self)));
        assertEquals(List.of(0, 1, 0, 0), Stream.of(INVISIBILITY, STRENGTH, RESISTANCE, SLOWNESS)
                .map(t -> a.getPotionEffect(t).getAmplifier()).toList());
        // Scale lands on maxScale 1.2, and health keeps its fraction: 10 of 20 becomes 20 of 40.
        assertEquals(List.of(40.0, 1.2, 0.0, 1.0, 1.1),
                at(a, MAX_HEALTH, SCALE, FALL_DAMAGE_MULTIPLIER, KNOCKBACK_RESISTANCE, STEP_HEIGHT));
        assertEquals(20.0, a.getHealth());
        // Bob sees air in every slot of Alex's equipment.
        assertTrue(impl(b).seenEquipment.get(a.getUniqueId()).values().stream().allMatch(i -> i.getType().isAir()));
        assertTrue(impl(a).titles.get(0).startsWith("Iron Golem | "));
        assertFalse(server.world("world").particles.isEmpty());
        assertTrue(impl(a).sounds.contains("ENTITY_ILLUSIONER_MIRROR_MOVE"));
        assertTrue(lastChat(a).contains("into Iron Golem!"));

        // Health keeps its fraction again: 20 of 40 becomes 15 of 30 with a multiplier of 3, and
        // the bat's scale is held at minScale 0.6.
        s.minScale = 0.6;
        s.healthMultiplier = 3;
        run("Alex /morph bat");
        assertEquals(List.of(BAT, BAT), types(a));
        // Switching forms removes both iron golem entities.
        assertFalse(d.isValid() || self.isValid());
        assertEquals(List.of(List.of(30.0, 0.6), 15.0, true, 0.08f),
                List.of(at(a, MAX_HEALTH, SCALE), a.getHealth(), a.getAllowFlight(), a.getFlySpeed()));

        // With these four flags off, a spider morph leaves a single disguise named spider, no
        // self-view, and max health and scale at 20 and 1.0.
        s.nameTag = s.selfView = s.applyHealth = s.scalePlayer = false;
        run("Alex /morph spider");
        assertEquals(List.of("spider"), disguises(a).stream().map(Entity::getName).toList());
        assertEquals(List.of(20.0, 1.0), at(a, MAX_HEALTH, SCALE));
    }

    @Test
    void j6UnmorphAndMenuButtonUndoIt() {
        Player a = join("Alex"), b = join("Bo");
        plugin.settings().morphCooldown = 0;
        a.setHealth(10);
        a.setFlySpeed(0.2f);
        // Night vision and a helmet are set before the bat morph so that the unmorph can be seen
        // to leave them.
        run("Alex effect night_vision 30", "Alex helmet zombie_head", "Alex /morph bat", "Alex /unmorph");
        assertEquals(List.of(), types(a));
        assertNull(a.getPotionEffect(INVISIBILITY));
        // Night vision started before the morph is still timed, not infinite.
        assertFalse(a.getPotionEffect(NIGHT_VISION).isInfinite());
        // Health returns to 10, its value before morphing, and fly speed to 0.2 with flight off.
        assertEquals(List.of(List.of(20.0, 1.0, 1.0), 10.0, false, 0.2f), List.of(at(a, MAX_HEALTH, SCALE,
                FALL_DAMAGE_MULTIPLIER), a.getHealth(), a.getAllowFlight(), a.getFlySpeed()));
        // Bob sees the zombie head again after the unmorph.
        assertEquals("ZOMBIE_HEAD", impl(b).seenEquipment.get(a.getUniqueId())
                .get(org.bukkit.inventory.EquipmentSlot.HEAD).getType().name());
        assertTrue(lastChat(a).endsWith("human again."));
        run("Alex /unmorph");
        assertTrue(lastChat(a).endsWith("not morphed."));

        // Flight is allowed before this morph and is still allowed after the menu undoes it, so
        // flight goes back to how it was rather than being switched off.
        a.setAllowFlight(true);
        // /morph with no name followed by a click on slot 49 undoes the morph; the checks wait one
        // tick after the click.
        run("Alex /morph bat", "Alex /morph", "Alex click 49");
        tick(1);
        assertEquals(List.of(List.of(), true), List.of(types(a), a.getAllowFlight()));
        assertTrue(lastChat(a).endsWith("human again."));
    }

    @Test
    void j16ResetCooldownAndAbilityCall() {
        Player a = join("Alex");
        MorphManager m = SpideyzMorphs.get().morphs();
        // Cooldown is not zeroed in this test, so the second tryMorph fails until resetCooldown
        // clears it.
        assertTrue(m.tryMorph(a, MorphType.SPIDER));
        assertFalse(m.tryMorph(a, MorphType.BAT));
        m.resetCooldown(a);
        assertTrue(m.tryMorph(a, MorphType.BAT));
        m.unmorph(a, true);
        // After the unmorph, using an ability replies that Alex is not morphed.
        SpideyzMorphs.get().abilities().use(a);
        assertTrue(lastChat(a).endsWith("not morphed."));
    }
}
