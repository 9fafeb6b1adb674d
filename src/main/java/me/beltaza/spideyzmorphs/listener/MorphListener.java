/*
 * Links each morphed player with a disguise entity by listening to Bukkit and Paper events.
 * Disguises are kept inert: damage, interaction, teleports outside syncs, transformations, drops
 * and similar events are cancelled on them, and melee and projectile hits on them are passed to
 * the owning player. Player-side handlers apply morph traits on hit, mirror swings and hurt
 * animations onto the disguise, and handle projectiles tagged with the ability projectile key.
 * They also re-hide the player's equipment one tick after it changes or a new viewer starts
 * tracking them. Lifecycle handlers save the morph type name in the player's persistent data on
 * quit, restore it a second after join, and end or re-apply the morph on death, respawn, game mode
 * and world changes.
 */
package me.beltaza.spideyzmorphs.listener;

import io.papermc.paper.event.entity.EntityEquipmentChangedEvent;
import io.papermc.paper.event.player.PlayerTrackEntityEvent;

import java.util.Locale;

import me.beltaza.spideyzmorphs.SpideyzMorphs;
import me.beltaza.spideyzmorphs.ability.AbilityHandler;
import me.beltaza.spideyzmorphs.morph.ActiveMorph;
import me.beltaza.spideyzmorphs.morph.MorphManager;
import me.beltaza.spideyzmorphs.morph.MorphType;
import me.beltaza.spideyzmorphs.morph.Trait;
import me.beltaza.spideyzmorphs.util.Text;

import org.bukkit.GameMode;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.damage.DamageSource;
import org.bukkit.damage.DamageType;
import org.bukkit.entity.AbstractArrow;
import org.bukkit.entity.Egg;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.LlamaSpit;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Snowball;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreeperPowerEvent;
import org.bukkit.event.entity.EntityChangeBlockEvent;
import org.bukkit.event.entity.EntityCombustEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityDropItemEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.EntityMountEvent;
import org.bukkit.event.entity.EntityPortalEvent;
import org.bukkit.event.entity.EntityPotionEffectEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.entity.EntityTeleportEvent;
import org.bukkit.event.entity.EntityTransformEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.entity.PlayerLeashEntityEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.entity.SlimeSplitEvent;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.event.player.PlayerAnimationType;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerEggThrowEvent;
import org.bukkit.event.player.PlayerGameModeChangeEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerShearEntityEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.event.world.EntitiesLoadEvent;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Keeps disguise entities inert and ties them to their owner's combat,
 * lifecycle and equipment visibility.
 */
public final class MorphListener implements Listener {

    /**
     * Morph state, settings and the ability marker key are all reached through the plugin on each
     * event rather than kept here.
     */
    private final SpideyzMorphs plugin;

    public MorphListener(SpideyzMorphs plugin) {
        this.plugin = plugin;
    }

    /**
     * Used by nearly every handler; it returns whatever manager the plugin holds at call time.
     */
    private MorphManager morphs() {
        return plugin.morphs();
    }

    private AbilityHandler abilities() {
        return plugin.abilities();
    }

    /**
     * The swap-hand key triggers the morph's ability while morphed.
     * Cancelled so it never swaps items.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onSwapHands(PlayerSwapHandItemsEvent event) {
        Player p = event.getPlayer();
        // Players who are not morphed keep normal swapping, and ignoreCancelled means a swap
        // already cancelled by another listener never triggers the ability.
        if (!morphs().isMorphed(p)) {
            return;
        }
        // Cancelling before the ability call means the item swap is suppressed whatever the
        // ability call then does.
        event.setCancelled(true);
        abilities().use(p);
    }

    /**
     * Disguises never take damage themselves; melee and projectile hits from
     * others are passed on to the owner.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onDisguiseDamage(EntityDamageEvent event) {
        // Runs at LOWEST without ignoreCancelled, so it sees every damage event on a disguise,
        // even ones already cancelled, and cancels it before later listeners act.
        Entity victim = event.getEntity();
        if (!morphs().isDisguise(victim)) {
            return;
        }
        // The disguise never loses health from any cause; only the relay to the owner below
        // depends on the kind of damage.
        event.setCancelled(true);
        if (!(event instanceof EntityDamageByEntityEvent byEntity)) {
            // Damage with no entity behind it, such as fall, fire or lava, stops here with nothing
            // relayed.
            return;
        }
        // the owner's own view of their disguise is never relayed
        if (morphs().isSelfView(victim)) {
            return;
        }
        // only melee hits and projectiles are relayed to the owner
        EntityDamageEvent.DamageCause cause = event.getCause();
        if (cause != EntityDamageEvent.DamageCause.ENTITY_ATTACK
                && cause != EntityDamageEvent.DamageCause.PROJECTILE) {
            return;
        }
        // ownerOf can return null, and owners in creative or spectator mode get nothing relayed.
        Player owner = morphs().ownerOf(victim);
        if (owner == null || owner.getGameMode() == GameMode.CREATIVE
                || owner.getGameMode() == GameMode.SPECTATOR) {
            return;
        }
        // the owner hitting their own disguise does not hurt them
        Entity attacker = byEntity.getDamager();
        if (attacker instanceof Projectile proj && proj.getShooter() instanceof Entity shooter) {
            attacker = shooter;
        }
        if (owner.equals(attacker)) {
            return;
        }
        // nor do the owner's own ability projectiles
        if (byEntity.getDamager() instanceof Projectile pr
                && pr.getPersistentDataContainer().has(abilities().projectileKey, PersistentDataType.BYTE)
                && owner.equals(pr.getShooter())) {
            return;
        }
        // The owner takes the same amount and the same damage source as the cancelled event, so
        // the attacker and damage type carry over. This call raises a fresh damage event on the
        // owner, which then goes through onOwnerDamage and the monitors below.
        owner.damage(event.getDamage(), event.getDamageSource());
    }

    /**
     * Protects morphed players from explosions when their ability makes them
     * immune, and from their own ability projectiles.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onOwnerDamage(EntityDamageEvent event) {
        // Runs at HIGH, after the LOWEST disguise handler, and only for players with an active
        // morph.
        if (!(event.getEntity() instanceof Player p)) {
            return;
        }
        ActiveMorph am = morphs().get(p);
        if (am == null) {
            return;
        }
        // Explosion immunity is read from the ability handler at the moment of damage, so it
        // follows whatever state that handler holds for this player.
        if ((event.getCause() == EntityDamageEvent.DamageCause.ENTITY_EXPLOSION
                || event.getCause() == EntityDamageEvent.DamageCause.BLOCK_EXPLOSION)
                && abilities().isExplosionImmune(p)) {
            event.setCancelled(true);
            return;
        }
        // Cancels only when the damager carries the ability marker and is a projectile shot by
        // this same player; marked projectiles from other morphed players still hurt.
        if (event instanceof EntityDamageByEntityEvent by
                && by.getDamager().getPersistentDataContainer()
                        .has(abilities().projectileKey, PersistentDataType.BYTE)
                && by.getDamager() instanceof Projectile proj
                && p.equals(proj.getShooter())) {
            event.setCancelled(true);
        }
    }

    /**
     * Plays the hurt animation on the disguise and, if enabled, the
     * disguise's hurt sound when the owner takes damage.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onOwnerDamageMonitor(EntityDamageEvent event) {
        // MONITOR with ignoreCancelled means this reacts only to damage that will apply, after
        // onOwnerDamage has had its chance to cancel it.
        if (!(event.getEntity() instanceof Player p)) {
            return;
        }
        ActiveMorph am = morphs().get(p);
        // A morph with no spawned disguise gets neither animation nor sound.
        if (am == null || am.disguise() == null) {
            return;
        }
        LivingEntity disguise = am.disguise();
        // The yaw comes from the player, not the disguise, so the hurt animation's direction
        // follows the player's facing.
        am.both(e -> e.playHurtAnimation(p.getLocation().getYaw()));
        if (!plugin.settings().hurtSounds) {
            return;
        }
        // This is the disguise's own hurt sound, played at the player's location in the PLAYERS
        // category at full volume and normal pitch. A null sound plays nothing.
        Sound hurt = disguise.getHurtSound();
        if (hurt != null) {
            p.getWorld().playSound(p.getLocation(), hurt, SoundCategory.PLAYERS, 1f, 1f);
        }
    }

    /**
     * Applies the on-hit traits of an attacking morph and the thorns trait
     * of a morphed victim.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onHit(EntityDamageByEntityEvent event) {
        // Events whose victim is a disguise are left out of trait handling entirely.
        if (morphs().isDisguise(event.getEntity())) {
            return;
        }
        if (event.getCause() == EntityDamageEvent.DamageCause.THORNS) {
            return; // thorns damage is not a player attack and must not trigger traits again
        }
        // On-hit traits need a direct melee hit by the player (ENTITY_ATTACK). Projectiles and
        // sweep attacks, which have other causes, do not qualify.
        if (event.getDamager() instanceof Player attacker
                && event.getEntity() instanceof LivingEntity victim
                && event.getCause() == EntityDamageEvent.DamageCause.ENTITY_ATTACK) {
            ActiveMorph am = morphs().get(attacker);
            if (am != null) {
                MorphType type = am.type();
                // Durations are in ticks at 20 per second: poison and wither 80 (4 s), hunger 140
                // (7 s), slowness 60 (3 s), all at amplifier 0, which is level I. A type with
                // several traits applies each effect independently.
                if (type.has(Trait.POISON_HIT))
                    victim.addPotionEffect(new PotionEffect(PotionEffectType.POISON, 80, 0));
                if (type.has(Trait.WITHER_HIT))
                    victim.addPotionEffect(new PotionEffect(PotionEffectType.WITHER, 80, 0));
                if (type.has(Trait.HUNGER_HIT))
                    victim.addPotionEffect(new PotionEffect(PotionEffectType.HUNGER, 140, 0));
                if (type.has(Trait.SLOW_HIT))
                    victim.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 60, 0));
                // Math.max keeps a longer existing burn. A victim with 100 fire ticks left stays
                // at 100, while one with 20 is raised to 60.
                if (type.has(Trait.FIRE_HIT))
                    victim.setFireTicks(Math.max(victim.getFireTicks(), 60));
                // The disguise entities swing their main hand to show the melee hit.
                am.both(LivingEntity::swingMainHand);
            }
        }
        // Unlike the melee-only traits above, thorns retaliation runs for any cause except THORNS,
        // projectiles included.
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }
        ActiveMorph am = morphs().get(player);
        if (am == null) {
            return;
        }
        // Entity trait: a small thorns retaliation for whoever strikes the morph.
        if (am.type().has(Trait.THORNS)) {
            Entity src = event.getDamager();
            // A projectile's shooter counts as the striker, so a skeleton's arrow sends the thorns
            // damage back to the skeleton. A shooter that is not an entity leaves the projectile
            // itself as src, which then fails the LivingEntity check.
            if (src instanceof Projectile pr && pr.getShooter() instanceof Entity shooter) src = shooter;
            if (src instanceof LivingEntity le && !le.equals(player)) {
                // A fixed 2.0 damage (one heart) is dealt with the THORNS type and the player as
                // both causing and direct entity. The cause check at the top of this method exists
                // to filter exactly this damage.
                le.damage(2.0, DamageSource.builder(DamageType.THORNS)
                        .withCausingEntity(player).withDirectEntity(player).build());
            }
        }
    }

    /** Arm swings of a morphed player are mirrored on the disguise. */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onSwing(PlayerAnimationEvent event) {
        // Only ARM_SWING is mirrored; other animation types are ignored.
        if (event.getAnimationType() != PlayerAnimationType.ARM_SWING) {
            return;
        }
        ActiveMorph am = morphs().get(event.getPlayer());
        if (am != null) {
            am.both(LivingEntity::swingMainHand);
        }
    }

    /**
     * Disguises neither target nor get targeted; optionally mobs ignore
     * players morphed into their own kind.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onTarget(EntityTargetEvent event) {
        Entity target = event.getTarget();
        // A null target means the mob is dropping its target, which is always allowed.
        if (target == null) {
            return;
        }
        // Cancels in both directions: mobs cannot pick a disguise as a target, and a disguise's
        // own AI cannot pick anything.
        if (morphs().isDisguise(target) || morphs().isDisguise(event.getEntity())) {
            event.setCancelled(true);
            return;
        }
        // With ignoreSameKind, the morph's entity type is compared with the targeting mob's type.
        // A player morphed as a zombie is ignored by zombies but still targeted by skeletons.
        if (plugin.settings().ignoreSameKind && target instanceof Player p) {
            ActiveMorph am = morphs().get(p);
            if (am != null && am.type().entityType() == event.getEntity().getType()) {
                event.setCancelled(true);
            }
        }
    }

    /**
     * Ability projectiles pass through their shooter and deal their own
     * damage to whatever they hit.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onProjectileHit(ProjectileHitEvent event) {
        Projectile proj = event.getEntity();
        // Only projectiles carrying the ability marker byte are handled; all others hit normally.
        if (!proj.getPersistentDataContainer().has(abilities().projectileKey, PersistentDataType.BYTE)) {
            return;
        }
        // Marked projectiles whose shooter is not a player are left alone.
        if (!(proj.getShooter() instanceof Player p)) {
            return;
        }
        Entity hit = event.getHitEntity();
        boolean hitsSelf = hit != null && (hit.equals(p)
                // the shooter's own disguise counts as the shooter
                || (morphs().isDisguise(hit) && p.equals(morphs().ownerOf(hit))));
        if (hitsSelf) {
            // Cancelling the hit lets the projectile carry on past its shooter instead of stopping
            // on them.
            event.setCancelled(true);
            return;
        }
        // hits on a disguise are dealt to its owner
        LivingEntity target = null;
        // Block hits and non-living entities leave target null, so no damage is dealt, though
        // ability arrows are still scheduled for removal below.
        if (hit instanceof LivingEntity le) {
            // ownerOf may return null here, which also leaves target null and skips the damage.
            target = morphs().isDisguise(hit) ? morphs().ownerOf(hit) : le;
        }
        if (target != null) {
            // MOB_PROJECTILE damage names the player as the causing entity and the projectile as
            // the direct entity, so the shooter is credited.
            DamageSource src = DamageSource
                    .builder(DamageType.MOB_PROJECTILE)
                    .withCausingEntity(p).withDirectEntity(proj).build();
            if (proj instanceof Snowball) {
                target.damage(1.5, src);
                target.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 40, 0));
            } else if (proj instanceof Egg) {
                target.damage(2.0, src);
            } else if (proj instanceof LlamaSpit) {
                target.damage(2.0, src);
                target.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 40, 1));
            }
        }
        // ability arrows are removed shortly after impact
        if (proj instanceof AbstractArrow) {
            // Removal is delayed 40 ticks, about two seconds at 20 ticks per second.
            plugin.getServer().getScheduler().runTaskLater(plugin, proj::remove, 40L);
        }
    }

    /** Ability eggs never hatch chickens. */
    @EventHandler(priority = EventPriority.HIGH)
    public void onEggHatch(PlayerEggThrowEvent event) {
        // Runs without ignoreCancelled. setHatching(false) stops any chickens from spawning
        // regardless of the hatch roll.
        if (event.getEgg().getPersistentDataContainer().has(abilities().projectileKey, PersistentDataType.BYTE)) {
            event.setHatching(false);
        }
    }

    /** Ability explosions leave blocks intact unless block damage is enabled. */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onExplode(EntityExplodeEvent event) {
        // Only explosions whose exploding entity carries the ability marker are affected. Clearing
        // blockList leaves the blast's entity damage in place but destroys no blocks.
        if (!plugin.settings().blockDamage && event.getEntity().getPersistentDataContainer()
                .has(abilities().projectileKey, PersistentDataType.BYTE)) {
            event.blockList().clear();
        }
    }

    // ── uninteractable world entity ──────────────────────────────────────

    @EventHandler(priority = EventPriority.LOWEST)
    public void onInteractDisguise(PlayerInteractEntityEvent event) {
        // Like the handlers that follow, this runs at LOWEST without ignoreCancelled, so the
        // cancel is in place before later listeners see the event.
        if (morphs().isDisguise(event.getRightClicked())) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onLeash(PlayerLeashEntityEvent event) {
        // Leashing a disguise would let a player drag it away from its owner.
        if (morphs().isDisguise(event.getEntity())) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onShear(PlayerShearEntityEvent event) {
        // Shearing would change a sheep disguise's appearance and drop wool.
        if (morphs().isDisguise(event.getEntity())) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onCombust(EntityCombustEvent event) {
        // Without this, sunlight or fire could set undead disguises alight.
        if (morphs().isDisguise(event.getEntity())) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onTransform(EntityTransformEvent event) {
        // Transformations such as a villager struck by lightning or a drowned zombie converting
        // are cancelled, so the disguise keeps its type.
        if (morphs().isDisguise(event.getEntity())) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onTeleportDisguise(EntityTeleportEvent event) {
        // Teleports go through only while the manager reports it is syncing, so its own position
        // updates pass while any other teleport, such as an enderman's, is cancelled.
        if (morphs().isDisguise(event.getEntity()) && !morphs().isSyncing()) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onPortal(EntityPortalEvent event) {
        // A portal would carry the disguise into another world, away from its owner.
        if (morphs().isDisguise(event.getEntity())) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onMount(EntityMountEvent event) {
        // Both sides are checked, so a disguise can neither ride nor be ridden.
        if (morphs().isDisguise(event.getEntity()) || morphs().isDisguise(event.getMount())) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onDrop(EntityDropItemEvent event) {
        // This covers items a mob drops by itself, such as a chicken laying eggs.
        if (morphs().isDisguise(event.getEntity())) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onChangeBlock(EntityChangeBlockEvent event) {
        // Block changes include endermen picking up blocks and sheep eating grass.
        if (morphs().isDisguise(event.getEntity())) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onCreeperPower(CreeperPowerEvent event) {
        // Lightning would otherwise turn a creeper disguise into a charged creeper.
        if (morphs().isDisguise(event.getEntity())) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onSlimeSplit(SlimeSplitEvent event) {
        // A slime or magma cube disguise that dies does not split into smaller ones.
        if (morphs().isDisguise(event.getEntity())) {
            event.setCancelled(true);
        }
    }

    /** Disguises only receive potion effects added by plugins. */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onPotionSplash(EntityPotionEffectEvent event) {
        // Only additions from non-PLUGIN causes are blocked, so a splash potion thrown at a
        // disguise does nothing. Removals and changes still pass.
        if (morphs().isDisguise(event.getEntity())
                && event.getCause() != EntityPotionEffectEvent.Cause.PLUGIN
                && event.getAction() == EntityPotionEffectEvent.Action.ADDED) {
            event.setCancelled(true);
        }
    }

    /** A dying disguise drops no loot or experience. */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onDisguiseDeath(EntityDeathEvent event) {
        // At MONITOR the lists are cleared after any other listener has changed them.
        if (morphs().isDisguise(event.getEntity())) {
            event.getDrops().clear();
            event.setDroppedExp(0);
        }
    }

    /** Cleans up stray disguises as entities are loaded. */
    @EventHandler
    public void onEntitiesLoad(EntitiesLoadEvent event) {
        // Every entity in the loaded chunks is offered to the manager, which decides whether it is
        // removed.
        for (Entity e : event.getEntities()) {
            morphs().removeIfStray(e);
        }
    }

    // ── client-sync upkeep ───────────────────────────────────────────────

    /**
     * Re-hides a morphed player's equipment from everyone on the next tick
     * after it changes.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onEquipmentChange(EntityEquipmentChangedEvent event) {
        if (event.getEntity() instanceof Player p && morphs().isMorphed(p)) {
            // The morph state and online status are checked again inside the task, since either
            // can change before the next tick.
            plugin.getServer().getScheduler().runTask(plugin, () -> {
                if (p.isOnline() && morphs().isMorphed(p)) {
                    morphs().hideEquipmentFromAll(p);
                }
            });
        }
    }

    /** Hides a morphed player's equipment from a viewer who starts tracking them. */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onTrack(PlayerTrackEntityEvent event) {
        // Only tracking of morphed players matters; tracking of any other entity is ignored.
        if (!(event.getEntity() instanceof Player target) || !morphs().isMorphed(target)) {
            return;
        }
        Player viewer = event.getPlayer();
        // Deferred to the next tick, with viewer, target and morph state all checked again when it
        // runs.
        plugin.getServer().getScheduler().runTask(plugin, () -> {
            if (viewer.isOnline() && target.isOnline() && morphs().isMorphed(target)) {
                morphs().hideEquipmentFrom(target, viewer);
            }
        });
    }

    // ── lifecycle ────────────────────────────────────────────────────────

    @EventHandler(priority = EventPriority.MONITOR)
    public void onJoin(PlayerJoinEvent event) {
        Player p = event.getPlayer();
        // consume the morph stored on quit
        String last = p.getPersistentDataContainer().get(morphs().lastMorphKey, PersistentDataType.STRING);
        if (last == null) {
            return;
        }
        // The saved value is removed before the setting is checked. A morph saved while
        // rememberOnRejoin was on is discarded if the setting has since been turned off.
        p.getPersistentDataContainer().remove(morphs().lastMorphKey);
        if (!plugin.settings().rememberOnRejoin) {
            return;
        }
        MorphType type = MorphType.match(last);
        // A name that MorphType.match cannot resolve drops the saved morph without a message.
        if (type == null) {
            return;
        }
        // re-morph a second after joining
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            // Skips the restore if the player left during the 20-tick delay or was morphed by
            // other means in the meantime.
            if (!p.isOnline() || morphs().isMorphed(p)) {
                return;
            }
            // Permission, the type's disabled state and the player's access are all checked again
            // at restore time, so losing any of them since quitting blocks the restore.
            if (p.hasPermission("spideyzmorphs.use") && !morphs().isDisabled(type)
                    && morphs().hasAccess(p, type)) {
                // World names are lowercased with Locale.ROOT before lookup, so disabledWorlds
                // entries must be lowercase to match.
                if (plugin.settings().disabledWorlds.contains(p.getWorld().getName().toLowerCase(Locale.ROOT))
                        && !p.hasPermission("spideyzmorphs.bypass.world")) {
                    return;
                }
                // The confirmation message is sent only when morph returns true.
                if (morphs().morph(p, type, true)) {
                    Text.send(p, "morphed",
                            Text.ph("mob", type.display()),
                            Text.ph("ability", type.ability().display()));
                }
            }
        }, 20L);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onQuit(PlayerQuitEvent event) {
        Player p = event.getPlayer();
        // The type name saved here is what onJoin later reads back through MorphType.match.
        ActiveMorph am = morphs().get(p);
        if (am != null) {
            if (plugin.settings().rememberOnRejoin) {
                p.getPersistentDataContainer().set(morphs().lastMorphKey,
                        PersistentDataType.STRING, am.type().name());
            }
            // The morph is ended on quit whether or not it was saved.
            morphs().unmorph(p, true);
        }
        // forget runs for every quitting player, morphed or not.
        morphs().forget(p.getUniqueId());
    }

    /**
     * Plays the disguise's death sound if hurt sounds are enabled and ends
     * the morph unless it is kept on death.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onDeath(PlayerDeathEvent event) {
        // At MONITOR the death is final. With keepOnDeath the morph stays, and onRespawn
        // re-applies its state.
        Player p = event.getPlayer();
        ActiveMorph am = morphs().get(p);
        if (am == null) {
            return;
        }
        // Only the death sound is played here; there is no animation.
        if (plugin.settings().hurtSounds && am.disguise() != null) {
            Sound death = am.disguise().getDeathSound();
            if (death != null) {
                p.getWorld().playSound(p.getLocation(), death, SoundCategory.PLAYERS, 1f, 1f);
            }
        }
        if (!plugin.settings().keepOnDeath) {
            morphs().unmorph(p, true);
            Text.send(p, "unmorphed-death");
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onRespawn(PlayerRespawnEvent event) {
        Player p = event.getPlayer();
        // Runs for every respawning player, but the morph is looked up only when the 2-tick task
        // runs, so a player who is not morphed then gets nothing.
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            ActiveMorph am = morphs().get(p);
            if (am != null && p.isOnline()) {
                morphs().applyState(p, am);
            }
        }, 2L);
    }

    /** Entering spectator ends the morph; other modes re-apply the morph state. */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onGameMode(PlayerGameModeChangeEvent event) {
        Player p = event.getPlayer();
        if (!morphs().isMorphed(p)) {
            return;
        }
        if (event.getNewGameMode() == GameMode.SPECTATOR) {
            // Spectator ends the morph with false, unlike the true passed on quit, death and world
            // change.
            morphs().unmorph(p, false);
            return;
        }
        // Other mode changes re-apply the morph state one tick later, after the new game mode has
        // taken effect.
        plugin.getServer().getScheduler().runTask(plugin, () -> {
            ActiveMorph am = morphs().get(p);
            if (am != null && p.isOnline()) {
                morphs().applyState(p, am);
            }
        });
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onWorldChange(PlayerChangedWorldEvent event) {
        Player p = event.getPlayer();
        // The check uses the world just entered. Morphs survive moves into allowed worlds, and the
        // bypass permission keeps them in disabled ones.
        if (!morphs().isMorphed(p)) {
            return;
        }
        // morphs end on entering a disabled world
        if (plugin.settings().disabledWorlds.contains(p.getWorld().getName().toLowerCase(Locale.ROOT))
                && !p.hasPermission("spideyzmorphs.bypass.world")) {
            morphs().unmorph(p, true);
            Text.send(p, "world-disabled");
        }
    }
}
