package me.beltaza.spideyzmorphs.listener;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import me.beltaza.spideyzmorphs.ServerFixture;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.damage.DamageSource;
import org.bukkit.damage.DamageType;
import org.bukkit.entity.Creeper;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Slime;
import org.bukkit.entity.Zombie;
import org.bukkit.event.entity.*;
import org.bukkit.event.entity.EntityPotionEffectEvent.Action;
import org.bukkit.event.entity.EntityPotionEffectEvent.Cause;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerShearEntityEvent;
import org.bukkit.event.world.EntitiesLoadEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.EntityImpl;
import standin.LivingImpl;

/** J9 combat, J10 mob targeting, J12 inert disguises, J13 hidden equipment. */
class MorphListenerTest extends ServerFixture {
    /**
     * Both are joined afresh for each test; in most tests Alex is the one who morphs, while Bob
     * attacks, watches or is quit out.
     */
    Player a, b;

    /**
     * With both cooldowns at zero a test can morph again straight away, which several tests here
     * do many times in a row.
     */
    @BeforeEach
    void players() {
        plugin.settings().morphCooldown = 0;
        plugin.settings().cooldownAfterMorph = 0;
        a = join("Alex");
        b = join("Bob");
    }

    /**
     * Read from the morph manager on each call, so after another /morph it gives the new form's
     * disguise; the call chain fails with a NullPointerException if Alex is not morphed.
     */
    LivingEntity d() {
        return plugin.morphs().get(a).disguise();
    }

    static LivingImpl li(Entity e) {
        return (LivingImpl) EntityImpl.of(e);
    }

    /**
     * Filters the world's entity list down to one type and takes its final element, relying on the
     * newest spawn being last; with none of that type, get(-1) throws.
     */
    LivingEntity last(EntityType t) {
        List<Entity> l = server.world("world").getEntities();
        l.removeIf(e -> e.getType() != t);
        return (LivingEntity) l.get(l.size() - 1);
    }

    @Test
    void hitsOnADisguiseHurtItsOwnerWithAnimationSoundAndThorns() {
        // Alex as an armadillo takes Bob's hit: Alex drops to 11 and Bob to 18 from the thorns,
        // while the disguise stays at 20 and plays one hurt animation.
        run("spawn spider 3 64 0", "Alex /morph armadillo", "Bob attack armadillo");
        LivingEntity d = d();
        assertEquals(List.of(11.0, 18.0, 20.0, 1),
                List.of(a.getHealth(), b.getHealth(), d.getHealth(), li(d).hurtAnimations));
        // Hurt sounds are turned off before the further hits, which is why only the armadillo
        // sound from Bob's first hit is expected at the end.
        plugin.settings().hurtSounds = false;
        run("spider attack armadillo", "Bob /morph skeleton", "Bob tp 0.5 64 6.5 180 0");
        tick(1);
        run("Bob swap");
        tick(5);
        // The hits that follow take Alex from 11 to 4, Bob and the spider each lose 2, the same as
        // Bob's first thorns loss, and the disguise still shows 20.
        assertEquals(List.of(4.0, 16.0, 18.0, 20.0),
                List.of(a.getHealth(), b.getHealth(), last(EntityType.SPIDER).getHealth(), d.getHealth()));
        assertEquals(List.of("ENTITY_ARMADILLO_HURT"),
                impl(a).sounds.stream().filter(n -> n.endsWith("_HURT")).toList());
    }

    @Test
    void nothingIsRelayedFromTheSelfViewOwnHitsOtherCausesOrToACreativeOwner() {
        run("Alex /morph skeleton");
        tick(1);
        // Bob is placed on the self-view's x and z so that his attack reaches the self-view
        // entity, which must not pass damage on to Alex.
        Location s = plugin.morphs().get(a).selfView().getLocation();
        run("Bob tp " + s.getX() + " 64 " + s.getZ(), "Bob attack skeleton", "Alex attack skeleton", "Alex swap");
        tick(5);
        // Magic damage with Bob only as the causing entity, and then generic damage with no
        // source, are both causes that are not relayed.
        d().damage(5, DamageSource.builder(DamageType.INDIRECT_MAGIC).withCausingEntity(b).build());
        d().damage(5, DamageSource.builder(DamageType.GENERIC).build());
        // Once Alex is in creative, even a direct hit on the disguise from Bob leaves every value
        // untouched, with zero hurt animations throughout.
        run("Alex gamemode creative", "Bob tp 0.5 64 0.5", "Bob attack skeleton");
        assertEquals(List.of(20.0, 20.0, 20.0, 0), List.of(a.getHealth(), d().getHealth(),
                plugin.morphs().get(a).selfView().getHealth(), li(d()).hurtAnimations));
    }

    @Test
    void morphedAttackersApplyHitTraitsAndSwingAndThornsDoNotBounce() {
        run("spawn cow");
        // Each form hits the same cow once; together the poison, wither, hunger and slowness
        // effects and the 60 fire ticks show the forms' hit traits stacked on the cow.
        for (String m : List.of("cave_spider", "wither_skeleton", "husk", "stray", "blaze")) {
            run("Alex /morph " + m, "Alex attack cow");
        }
        LivingEntity cow = last(EntityType.COW);
        for (PotionEffectType t : List.of(PotionEffectType.POISON, PotionEffectType.WITHER, PotionEffectType.HUNGER,
                PotionEffectType.SLOWNESS)) {
            assertTrue(cow.getPotionEffect(t) != null, t.toString());
        }
        // d() is now the blaze's disguise, the last form of the loop, and it has recorded two
        // swings.
        assertEquals(List.of(60, 2), List.of(cow.getFireTicks(), li(d()).swings));
        // Bob as a guardian hits Alex as an armadillo: Alex ends at 11 and Bob at 28, so thorns
        // damage is not passed back and forth between the two morphed players.
        run("Alex /morph armadillo", "Bob /morph guardian", "Bob attack Alex");
        assertEquals(List.of(11.0, 28.0), List.of(a.getHealth(), b.getHealth()));
    }

    @Test
    void mobsIgnoreDisguisesAndTheirOwnKind() {
        // Bob quits so that Alex is the only player the zombie could pick.
        run("quit Bob", "Alex /morph zombie", "spawn zombie");
        LivingEntity z = last(EntityType.ZOMBIE);
        // Twenty ticks give the zombie time to choose a target; it takes none while Alex shares
        // its form.
        tick(20);
        assertNull(li(z).target);
        // Targeting is blocked both ways: a mob aiming at a disguise, and a disguise aiming at a
        // mob.
        assertTrue(server.call(new EntityTargetEvent(z, d())).isCancelled());
        assertTrue(server.call(new EntityTargetEvent(d(), z)).isCancelled());
        // As a skeleton Alex no longer matches the zombie, so it targets him.
        run("Alex /morph skeleton");
        tick(20);
        assertEquals(a, li(z).target);
        // With same-kind ignoring off, a newly spawned skeleton targets Alex even though he is
        // morphed into a skeleton.
        plugin.settings().ignoreSameKind = false;
        run("spawn skeleton");
        LivingEntity s = last(EntityType.SKELETON);
        tick(20);
        assertEquals(a, li(s).target);
    }

    @Test
    void disguisesAreInertAndStraysGoWhenEntitiesLoad() {
        run("Alex /morph creeper", "spawn creeper");
        Creeper c = (Creeper) last(EntityType.CREEPER);
        // The same events go to the disguise and to a real creeper, and only the disguise's copies
        // are cancelled, so cancelling depends on the entity being a disguise and not on its type.
        for (Entity e : List.of(d(), c)) {
            for (var ev : List.of(new PlayerInteractEntityEvent(b, e), new PlayerLeashEntityEvent(e),
                    new PlayerShearEntityEvent(b, e), new EntityCombustEvent(e), new EntityTransformEvent(e),
                    new EntityTeleportEvent(e), new EntityPortalEvent(e), new EntityMountEvent(e, b),
                    new EntityMountEvent(b, e), new EntityDropItemEvent(e), new EntityChangeBlockEvent(e),
                    new CreeperPowerEvent((Creeper) e),
                    new EntityPotionEffectEvent((LivingEntity) e, Cause.POTION_SPLASH, Action.ADDED))) {
                assertEquals(e != c, server.call(ev).isCancelled(), ev.getClass().getSimpleName());
            }
        }
        // A plugin-caused added effect and an attack-caused removal both pass on the disguise, so
        // potion blocking covers only some causes and actions, such as the splash addition above.
        assertFalse(server.call(new EntityPotionEffectEvent(d(), Cause.PLUGIN, Action.ADDED)).isCancelled()
                || server.call(new EntityPotionEffectEvent(d(), Cause.ATTACK, Action.REMOVED)).isCancelled());
        // The drop list is emptied and experience set to 0, so a dying disguise leaves nothing
        // behind.
        EntityDeathEvent death = server.call(
                new EntityDeathEvent(d(), new ArrayList<>(List.of(new ItemStack(Material.STONE))), 5));
        assertEquals(List.of(List.of(), 0), List.of(death.getDrops(), death.getDroppedExp()));
        // This zombie carries the disguise tag with a value that is not a player UUID, unlike a
        // real disguise, whose tag holds its owner's UUID.
        Zombie stray = server.world("world").spawn(a.getLocation(), Zombie.class, z -> z.getPersistentDataContainer()
                .set(plugin.morphs().disguiseKey, PersistentDataType.STRING, "gone"));
        // The load removes only the tagged stray; the live disguise and the plain creeper stay
        // valid.
        server.call(new EntitiesLoadEvent(List.of(stray, d(), c)));
        assertEquals(List.of(false, true, true), List.of(stray.isValid(), d().isValid(), c.isValid()));
        // SlimeSplitEvent needs a Slime, so this check morphs Alex into a slime first.
        run("Alex /morph slime");
        assertTrue(server.call(new SlimeSplitEvent((Slime) d())).isCancelled());
    }

    @Test
    void equipmentIsHiddenAgainOnTheNextTickAfterAChangeAndFromANewViewer() {
        // Bob quits after Alex morphs so that his rejoin shows what a new viewer is sent.
        run("Alex /morph zombie", "quit Bob");
        // Clearing Bob's record means anything seen afterwards came from the rejoin.
        impl(b).seenEquipment.clear();
        run("join Bob");
        // Nothing is recorded for Alex at the moment of joining; one tick later Bob sees an empty
        // head slot.
        assertFalse(impl(b).seenEquipment.containsKey(a.getUniqueId()));
        tick(1);
        assertEquals(Material.AIR, head());
        // A helmet change reaches Bob at once and is hidden again after the next tick.
        run("Alex helmet zombie_head");
        assertEquals(Material.ZOMBIE_HEAD, head());
        tick(1);
        assertEquals(Material.AIR, head());
    }

    /**
     * Reads the head item Bob last saw on Alex; throws a NullPointerException if no equipment for
     * Alex was recorded.
     */
    Material head() {
        return impl(b).seenEquipment.get(a.getUniqueId()).get(EquipmentSlot.HEAD).getType();
    }
}
