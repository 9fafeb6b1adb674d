/*
 * Drives morph abilities through console lines and checks their effects on entities, health,
 * potion effects, sounds and cooldowns. Each test zeroes the morph cooldowns in setUp so morphs
 * can be chained. The helper left gives the remaining cooldown in milliseconds, and find gives the
 * last entity of a class in iteration order. The tests cover the swap key acting as the ability
 * trigger, the refusal paths, cooldown scaling and notification, one run of every ability, and
 * projectile and explosion damage.
 */
package me.beltaza.spideyzmorphs.ability;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import me.beltaza.spideyzmorphs.ServerFixture;
import me.beltaza.spideyzmorphs.morph.MorphType;
import me.beltaza.spideyzmorphs.util.Settings;
import org.bukkit.Material;
import org.bukkit.entity.*;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** J7 use the ability, J11 ability projectiles. */
class AbilityTest extends ServerFixture {
    Settings s;
    Player a;

    @BeforeEach
    void setUp() {
        s = plugin.settings();
        // Both zeroed so that consecutive /morph commands are not refused.
        s.morphCooldown = 0;
        s.cooldownAfterMorph = 0;
        a = join("Alex");
    }

    long left(Ability ab) {
        return plugin.morphs().cooldownLeft(a, ab);
    }

    <T extends Entity> T find(Class<T> c) {
        T last = null;
        // Keeps the last match in the world's iteration order, not the first.
        for (Entity e : a.getWorld().getEntities()) if (c.isInstance(e)) last = c.cast(e);
        return last;
    }

    int amp(LivingEntity e, PotionEffectType t) {
        // Returns -1 when the effect is absent. Amplifiers start at 0, so 1 means level II.
        return e.getPotionEffect(t) == null ? -1 : e.getPotionEffect(t).getAmplifier();
    }

    long count(List<String> l, String x) {
        return l.stream().filter(m -> m.contains(x)).count();
    }

    @Test
    void swapKeyRunsTheAbilityWhileMorphedAndSwapsHandsWhileHuman() {
        a.getEquipment().setItem(EquipmentSlot.HAND, new ItemStack(Material.STONE));
        // As a human, the swap key keeps its normal job of moving the main-hand item to the off
        // hand.
        run("Alex swap");
        assertEquals(Material.STONE, a.getEquipment().getItem(EquipmentSlot.OFF_HAND).getType());
        run("Alex /morph cave_spider", "spawn zombie", "Alex swap");
        tick(5);
        run("Alex show");
        Zombie z = find(Zombie.class);
        // The bite takes the zombie from 20 to 16 health and poisons it at amplifier 1. The stone
        // staying in the off hand shows the swap itself was suppressed.
        assertEquals(16, z.getHealth());
        assertEquals(1, amp(z, PotionEffectType.POISON));
        assertEquals(Material.STONE, a.getEquipment().getItem(EquipmentSlot.OFF_HAND).getType());
        // A 10 s base cooldown means more than 9000 ms should remain this soon after use.
        assertTrue(left(Ability.VENOM_BITE) > 9000);
    }

    @Test
    void refusedWhenDisabledWithoutPermissionOrOnCooldown() {
        // Three seconds of cooldown right after morphing, so the third swap is refused. The regex
        // allows 3.0 or 2.x seconds, depending on elapsed time.
        s.cooldownAfterMorph = 3;
        run("Alex /morph cave_spider", "spawn zombie");
        s.abilitiesEnabled = false;
        run("Alex swap");
        assertEquals("SpideyzMorphs » Abilities are disabled.", lastChat(a));
        s.abilitiesEnabled = true;
        run("Alex perm spideyzmorphs.ability false", "Alex swap");
        assertTrue(lastChat(a).endsWith("You don't have permission to do that."));
        run("Alex perm spideyzmorphs.ability true", "Alex swap");
        assertTrue(lastChat(a).matches(".*Venom Bite is on cooldown for (3\\.0|2\\.\\d)s\\."), lastChat(a));
        assertTrue(impl(a).sounds.contains("BLOCK_NOTE_BLOCK_BASS"));
        // None of the three refused swaps touched the zombie.
        assertEquals(20, find(Zombie.class).getHealth());
    }

    @Test
    void cooldownsFollowTheSettings() throws Exception {
        s.cooldownMultiplier = 0.5;
        s.minimumCooldown = 4;
        s.cooldownOverrides.put(Ability.GALLOP, 30);
        run("Alex /morph spider", "Alex swap", "Alex /morph horse", "Alex swap");
        // Pounce: 6 × 0.5 = 3, raised to the 4 s minimum. Gallop: the 30 s override × 0.5 = 15 s.
        assertTrue(left(Ability.POUNCE) > 3000 && left(Ability.POUNCE) <= 4000);
        assertTrue(left(Ability.GALLOP) > 14000 && left(Ability.GALLOP) <= 15000);

        run("Alex /morph cave_spider", "Alex swap");
        assertEquals("SpideyzMorphs » No target in sight.", lastChat(a));
        run("Alex /morph allay", "Alex swap");
        assertEquals("SpideyzMorphs » There is nothing nearby.", lastChat(a));
        // Abilities that find no target or nothing nearby fail without starting a cooldown.
        assertEquals(0, left(Ability.VENOM_BITE) + left(Ability.ITEM_MAGNET));

        s.cooldownAfterMorph = 2;
        run("Alex /morph rabbit");
        // Morphing alone starts the 2 s cooldownAfterMorph on the new form's ability.
        assertTrue(left(Ability.SUPER_HOP) > 1000 && left(Ability.SUPER_HOP) <= 2000);
        s.opsBypassCooldown = true;
        run("Alex op", "Alex swap");
        // With opsBypassCooldown, an op's hop runs despite that cooldown, launching Alex at
        // y-velocity 1.3 and leaving no cooldown.
        assertEquals(1.3, a.getVelocity().getY(), 1e-9);
        assertEquals(0, left(Ability.SUPER_HOP));

        s.opsBypassCooldown = false;
        s.cooldownAfterMorph = 0;
        s.minimumCooldown = 0;
        // Howl's 14 s × 0.02 = 0.28 s. The real sleep of 350 ms lets it expire, because cooldowns
        // follow the wall clock. The ready chime and the "Howl ready" action bar only appear once
        // later ticks run.
        s.cooldownMultiplier = 0.02;
        run("Alex /morph wolf", "Alex swap");
        tick(1);
        assertEquals(0, count(impl(a).sounds, "PLING"));
        Thread.sleep(350);
        tick(20);
        assertEquals(1, count(impl(a).sounds, "PLING"));
        assertTrue(impl(a).actionBars.get(impl(a).actionBars.size() - 1).contains("Howl ready"));
    }

    @Test
    void everyAbilityRunsAndStartsItsCooldown() {
        List<String> warnings = new ArrayList<>();
        plugin.getLogger().addHandler(new Handler() {
            public void publish(LogRecord r) {
                warnings.add(r.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        });
        Set<Ability> done = EnumSet.noneOf(Ability.class);
        for (MorphType t : MorphType.values()) {
            // Each ability is exercised once, through the first morph type that carries it.
            if (!done.add(t.ability())) continue;
            // Resets Alex's position and facing, and provides a zombie and a dropped item for
            // abilities that need a target or items nearby.
            run("Alex tp 0.5 64 0.5 0 0", "spawn zombie", "spawn item", "Alex /morph " + t, "Alex swap");
            // 31 ticks covers delayed parts such as the 30-tick creeper fuse.
            tick(31);
            assertTrue(left(t.ability()) > 0, t.ability() + " " + lastChat(a));
        }
        assertEquals(56, done.size());
        // No ability may log anything while running.
        assertEquals(List.of(), warnings);
    }

    @Test
    void abilityProjectilesPassTheirShooterAndHitOthers() {
        run("Alex /morph snow_golem", "spawn zombie 0.5 64 1.5", "Alex look 0 20");
        double h = a.getHealth();
        run("Alex swap");
        tick(20);
        Zombie z = find(Zombie.class);
        // 20 - 12 × 1.5 leaves the zombie at 2 health. The slowness amplifier 0 comes from the
        // hits, while the shooter gets no slowness and no damage.
        assertEquals(20 - 12 * 1.5, z.getHealth(), 1e-9);
        assertEquals(0, amp(z, PotionEffectType.SLOWNESS));
        assertEquals(-1, amp(a, PotionEffectType.SLOWNESS));
        assertEquals(h, a.getHealth());
    }

    @Test
    void projectileDamageEffectsArrowsEggsAndExplosions() {
        // Removes every cooldown so the same ability can be swapped repeatedly.
        s.cooldownMultiplier = 0;
        s.minimumCooldown = 0;
        Player b = join("Bob");
        run("Bob tp 0.5 64 2", "Bob /morph spider", "Alex /morph chicken", "Alex swap");
        tick(20);
        // Bob as a spider has 16 health, and six eggs at 2 each leave 4.
        assertEquals(16 - 6 * 2, b.getHealth(), 1e-9);
        run("Bob /unmorph", "Bob tp 0.5 64 -20", "spawn zombie 0.5 64 1.5", "Alex /morph llama");
        // Changing form removes the previous disguise entity.
        assertNull(find(Chicken.class));
        run("Alex swap");
        tick(20);
        Zombie z = find(Zombie.class);
        // Three spits at 2 each leave 14, with slowness at amplifier 1.
        assertEquals(20 - 3 * 2, z.getHealth(), 1e-9);
        assertEquals(1, amp(z, PotionEffectType.SLOWNESS));
        z.remove();

        run("Alex /morph skeleton", "Alex swap");
        tick(6);
        run("Alex tp 0.5 64 30", "spawn zombie 0.5 64 32");
        tick(10);
        assertEquals(16, find(Zombie.class).getHealth());
        // The skeleton's arrow reaches the zombie, leaving it at 16, while Alex stays at full
        // health.
        assertEquals(20, a.getHealth());
        run("Alex look 0 60", "Alex swap");
        tick(2);
        Arrow arrow = find(Arrow.class);
        tick(39);
        assertTrue(arrow.isValid());
        tick(1);
        // The arrow is still present 41 ticks after the shot and gone at tick 42.
        assertFalse(arrow.isValid());

        run("Alex tp 0.5 64 0.5 0 0", "place 0 66 5", "Alex /morph ghast", "Alex swap");
        tick(10);
        // Without blockDamage the ghast fireball leaves the stone. Enabling it lets the same blast
        // break the block.
        assertEquals(Material.STONE, a.getWorld().getBlockAt(0, 66, 5).getType());
        s.blockDamage = true;
        run("Alex swap");
        tick(10);
        assertEquals(Material.AIR, a.getWorld().getBlockAt(0, 66, 5).getType());

        run("Alex /morph creeper", "spawn zombie", "Alex swap");
        tick(29);
        z = find(Zombie.class);
        assertEquals(20, z.getHealth());
        tick(1);
        // Nothing happens for 29 ticks, then the blast drops the zombie below 5 while the creeper
        // player stays at 20.
        assertTrue(z.getHealth() < 5);
        assertEquals(20, a.getHealth());
    }
}
