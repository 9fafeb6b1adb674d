package me.beltaza.spideyzmorphs.morph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import me.beltaza.spideyzmorphs.ServerFixture;
import net.kyori.adventure.util.TriState;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.Test;

import standin.EntityImpl;
import standin.LivingImpl;

/** J8 morph upkeep each tick. */
class UpkeepTest extends ServerFixture {

    /**
     * Joins Alex and morphs him with the cooldown zeroed; each test calls it once, at its start.
     */
    private Player morph(String mob) {
        plugin.settings().morphCooldown = 0;
        Player p = join("Alex");
        run("Alex /morph " + mob);
        return p;
    }

    /**
     * Looks up the active morph afresh on each call, so it follows disguises that upkeep has
     * replaced.
     */
    private ActiveMorph am(Player p) {
        return plugin.morphs().get(p);
    }

    private static LivingImpl li(LivingEntity e) {
        return (LivingImpl) EntityImpl.of(e);
    }

    @Test
    void disguiseFollowsThePlayerAndTheActionBarTellsTheCooldown() {
        Player p = morph("spider");
        LivingEntity d = am(p).disguise();
        // A teleport with yaw 90 and pitch 10; five ticks later the disguise has the new x, y, z
        // and yaw, and its body yaw is turned to 90 too.
        run("Alex tp 5.5 64 2.5 90 10");
        tick(5);
        assertEquals("5.5 64.0 2.5 90.0", d.getLocation().getX() + " " + d.getLocation().getY() + " "
                + d.getLocation().getZ() + " " + d.getLocation().getYaw());
        assertEquals(90f, li(d).bodyYaw);
        String bar = impl(p).actionBars.get(0);
        // The first action bar shows the pounce cooldown as one digit and one decimal, between 0.0
        // and 3.9 seconds.
        assertTrue(bar.matches("Spider \\| Pounce: [0-3]\\.\\ds"), bar);
    }

    @Test
    void lostDeadOtherWorldOrFarDisguisesAreReplacedAndSelfViewStaysBehind() {
        Player p = morph("spider");
        tick(1);
        LivingEntity d = am(p).disguise(), self = am(p).selfView();
        // After the teleport toward lower z, which is backwards for a player facing +z, the
        // self-view sits at -1.05 instead of -0.15, so it keeps a wider gap while walking
        // backwards.
        assertEquals(-0.15, self.getLocation().getZ(), 1e-9);
        run("Alex tp 0.5 64 0.3");
        tick(1);
        assertEquals(-1.05, self.getLocation().getZ(), 1e-9, "farther while walking backwards");
        // The new selfViewGap of 1.0 takes effect on the next tick, putting the self-view at -1.0.
        plugin.settings().selfViewGap = 1.0;
        tick(1);
        assertEquals(-1.0, self.getLocation().getZ(), 1e-9);
        // Moving to x 64.5 keeps the same disguise, while the move to x 129 replaces it and
        // removes the old self-view.
        run("Alex tp 64.5 64 0.3");
        tick(1);
        assertSame(d, am(p).disguise());
        run("Alex tp 129 64 0.3");
        tick(1);
        assertNotSame(d, d = am(p).disguise());
        assertFalse(self.isValid());
        // A removed disguise and a dead one at health 0 are each replaced on the next tick.
        d.remove();
        tick(1);
        assertNotSame(d, d = am(p).disguise());
        d.setHealth(0);
        tick(1);
        assertNotSame(d, d = am(p).disguise());
        // After a world change there are still two disguise entities, and the old disguise is
        // gone.
        run("Alex world world_nether");
        tick(1);
        assertEquals(2, disguises(p).size());
        assertFalse(d.isValid());
        // Turning the self-view off removes the existing one on the next tick and leaves
        // selfView() null.
        plugin.settings().selfView = false;
        self = am(p).selfView();
        tick(1);
        assertFalse(self.isValid());
        assertNull(am(p).selfView());
    }

    @Test
    void wallClimbLiftsOrHoldsAgainstAWallOnly() {
        Player p = morph("spider");
        // The block at z 1 puts Alex, standing at z 0.85, against a wall.
        run("place 0 64 1", "Alex tp 0.5 64 0.85");
        // Each pair is an input and the vertical velocity it must give from a start of -0.5:
        // forward or jump lifts to 0.22, sneak holds at 0.0, and no input leaves the fall; fall
        // distance is reset to 0 for every input except none.
        for (String[] c : List.of(new String[] {"forward", "0.22"}, new String[] {"jump", "0.22"},
                new String[] {"sneak", "0.0"}, new String[] {"none", "-0.5"})) {
            p.setVelocity(new Vector(0, -0.5, 0));
            li(p).fallDistance = 5;
            run("Alex input " + c[0]);
            tick(1);
            // Velocity is compared as text, so it must be exactly 0.22, 0.0 or -0.5.
            assertEquals(c[1], p.getVelocity().getY() + "", c[0]);
            assertEquals(c[0].equals("none") ? 5f : 0f, li(p).fallDistance);
        }
        // Forward input while flying is followed by moving off the wall and landing; away from the
        // wall the velocity stays at -0.5.
        p.setAllowFlight(true);
        p.setFlying(true);
        run("Alex input forward");
        tick(1);
        run("Alex tp 0.5 64 0.5");
        p.setFlying(false);
        tick(1);
        assertEquals(-0.5, p.getVelocity().getY());
    }

    @Test
    void everySecondEffectsComeBackAndWaterSunAndMagicRulesApply() {
        Player p = morph("enderman");
        p.removePotionEffect(PotionEffectType.SPEED);
        // Water at Alex's block: within 20 ticks the removed speed effect returns as infinite,
        // with a duration of -1, and the water takes one health point, leaving 39.
        run("place 0 64 0 water");
        tick(20);
        assertEquals(-1, p.getPotionEffect(PotionEffectType.SPEED).getDuration());
        assertEquals(39.0, p.getHealth());
        // Out of the water but in a storm, rain costs one more point, down to 38; with waterDamage
        // off the next second costs nothing.
        run("place 0 64 0 air", "storm on");
        tick(20);
        plugin.settings().waterDamage = false;
        tick(20);
        assertEquals(38.0, p.getHealth());

        run("storm off", "Alex /morph zombie");
        // Each pair sets one condition and then undoes it: a helmet, a storm, night time, a block
        // overhead, creative mode; none of them lets the zombie burn during its 20 ticks.
        String[] c = {"Alex helmet zombie_head", "Alex helmet none", "storm on", "storm off", "time 14000",
                "time 1000", "place 0 70 0", "place 0 70 0 air",
                "Alex gamemode creative", "Alex gamemode survival"};
        for (int i = 0; i < c.length; i += 2) {
            run(c[i]);
            tick(20);
            assertEquals(0, li(p).fireTicks, c[i]);
            run(c[i + 1]);
        }
        // The nether stops burning too, while back in the overworld daylight sets Alex on fire
        // and, 5 ticks later, the disguise shows fire.
        run("Alex world world_nether");
        tick(20);
        assertEquals(0, li(p).fireTicks);
        run("Alex world world");
        tick(20);
        assertTrue(li(p).fireTicks > 0);
        tick(5);
        assertEquals(TriState.TRUE, li(am(p).disguise()).visualFire);
        // With sunBurn off and Alex's fire cleared, the disguise's visual fire returns to NOT_SET
        // and Alex stays unlit.
        plugin.settings().sunBurn = false;
        p.setFireTicks(0);
        tick(20);
        assertEquals(TriState.NOT_SET, li(am(p).disguise()).visualFire);
        assertEquals(0, p.getFireTicks());

        // The witch form drops the timed poison, nausea and weakness within a second, yet keeps
        // the infinite poison added next, leaving only that and the infinite invisibility.
        run("Alex /morph witch", "Alex effect poison 30", "Alex effect nausea 30", "Alex effect weakness 30");
        tick(20);
        p.addPotionEffect(new PotionEffect(PotionEffectType.POISON, -1, 1));
        tick(20);
        assertEquals("[INVISIBILITY 0 (infinite), POISON 1 (infinite)]", p.getActivePotionEffects().toString());
    }

    @Test
    void readyBarAmbientSoundsArrowsAndQuitting() {
        plugin.settings().cooldownAfterMorph = 0;
        Player p = morph("spider");
        impl(p).actionBars.clear();
        impl(p).sounds.clear();
        // Upkeep must clear these arrows and bee stingers.
        li(p).arrowsInBody = 3;
        li(p).beeStingers = 2;
        // Setting the next ambient sound time to 0 makes a sound due at once.
        am(p).nextAmbientSound(0);
        long now = System.currentTimeMillis();
        tick(10);
        assertEquals(List.of("ENTITY_SPIDER_AMBIENT"), impl(p).sounds);
        // The following sound is scheduled between 8000 and 18100 ms after now.
        long next = am(p).nextAmbientSound() - now;
        assertTrue(next >= 8000 && next < 18100, next + "");
        assertEquals(0, li(p).arrowsInBody + li(p).beeStingers);
        // With cooldownAfterMorph at 0 the pounce is ready, and two ready bars arrive within 10
        // ticks.
        assertEquals(List.of("Spider | Pounce ready [F]", "Spider | Pounce ready [F]"), impl(p).actionBars);
        // With both turned off, 5 more ticks add no sound or action bar, even though the sound was
        // made due again.
        plugin.settings().ambientSounds = false;
        plugin.settings().actionBar = false;
        am(p).nextAmbientSound(0);
        tick(5);
        assertEquals(1, impl(p).sounds.size());
        assertEquals(2, impl(p).actionBars.size());
        // Quitting ends the morph, and one tick later no disguise entity is left.
        run("quit Alex");
        tick(1);
        assertFalse(plugin.morphs().isMorphed(p));
        assertEquals(0, disguises(p).size());
    }
}
