/*
 * Turns players into mob disguises. The player is made invisible and given the mob's traits
 * through potion effects and keyed attribute modifiers, while an AI-less spawned mob is teleported
 * onto them. morph spawns a main disguise that everyone except the owner sees, and optionally a
 * self-view copy that only the owner sees. It records both in disguiseOwners and then applies the
 * player state; unmorph undoes these steps in reverse. A repeating one-tick task started by
 * start() keeps disguises positioned, respawns lost ones, reapplies state and drives the HUD,
 * climbing, weaknesses and ambient sounds. Morph and ability cooldowns are wall-clock millisecond
 * deadlines kept per player UUID.
 */
package me.beltaza.spideyzmorphs.morph;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import me.beltaza.spideyzmorphs.SpideyzMorphs;
import me.beltaza.spideyzmorphs.ability.Ability;
import me.beltaza.spideyzmorphs.util.Settings;
import me.beltaza.spideyzmorphs.util.Text;

import net.kyori.adventure.title.Title;
import net.kyori.adventure.util.TriState;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.GameMode;
import org.bukkit.Input;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.block.Block;
import org.bukkit.damage.DamageSource;
import org.bukkit.damage.DamageType;
import org.bukkit.entity.AbstractSkeleton;
import org.bukkit.entity.Ageable;
import org.bukkit.entity.Bat;
import org.bukkit.entity.Boss;
import org.bukkit.entity.CopperGolem;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Hoglin;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Phantom;
import org.bukkit.entity.PiglinAbstract;
import org.bukkit.entity.Player;
import org.bukkit.entity.Slime;
import org.bukkit.entity.Wither;
import org.bukkit.entity.Zombie;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

public final class MorphManager {

    /**
     * Scoreboard team on the main scoreboard. It is created with collision rule NEVER, so disguise
     * entities added to it do not push their owner or other entities.
     */
    private static final String TEAM_NAME = "smorphs_nocol";

    /**
     * The six slots covered by equipment spoofing. Both the all-air map and restoreEquipment use
     * this same list, so every slot that gets hidden is also restored.
     */
    private static final EquipmentSlot[] PLAYER_SLOTS = {
            EquipmentSlot.HAND, EquipmentSlot.OFF_HAND, EquipmentSlot.FEET,
            EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD
    };

    private final SpideyzMorphs plugin;
    /**
     * Current morph per player UUID. A player counts as morphed exactly when they have an entry
     * here.
     */
    private final Map<UUID, ActiveMorph> active = new HashMap<>();
    /**
     * Maps each live disguise and self-view entity UUID to its owner's UUID. removeIfStray deletes
     * entities that carry disguiseKey but are missing from this map.
     */
    private final Map<UUID, UUID> disguiseOwners = new HashMap<>();
    /**
     * UUIDs of self-view entities. They are also keys of disguiseOwners.
     */
    private final Set<UUID> selfViews = new HashSet<>();

    /**
     * Epoch-millis time before which the player may not morph again. Entries stay after unmorph
     * until forget drops expired ones.
     */
    private final Map<UUID, Long> morphCooldowns = new HashMap<>();
    /**
     * Per-player, per-ability epoch-millis deadlines. lockAbility only ever moves a deadline
     * later.
     */
    private final Map<UUID, EnumMap<Ability, Long>> abilityCooldowns = new HashMap<>();
    /**
     * One AIR item per player slot, built once in the constructor. It is sent to viewers so the
     * invisible player's gear does not float in the air.
     */
    private final Map<EquipmentSlot, ItemStack> emptyEquipment = new EnumMap<>(EquipmentSlot.class);

    /**
     * Stored on every spawned disguise with the owner's UUID as a string, so leftovers can be
     * recognised by removeIfStray.
     */
    public final NamespacedKey disguiseKey;
    /**
     * Written to the player with the morph type's name during shutdown when rememberOnRejoin is
     * on.
     */
    public final NamespacedKey lastMorphKey;

    /**
     * Each attribute modifier gets its own key, so setModifier and removeModifier can find exactly
     * the modifier this class added.
     */
    private final NamespacedKey healthKey, scaleKey, fallKey, knockbackKey, stepKey;

    private BukkitTask task;
    /**
     * Counts task runs. tick uses it modulo 5, 10 and 20 to spread periodic work.
     */
    private long ticks;
    /**
     * True only while move is teleporting a disguise.
     */
    private boolean syncing;

    public MorphManager(SpideyzMorphs plugin) {
        this.plugin = plugin;
        this.disguiseKey = new NamespacedKey(plugin, "disguise_owner");
        this.lastMorphKey = new NamespacedKey(plugin, "last_morph");
        this.healthKey = new NamespacedKey(plugin, "morph_health");
        this.scaleKey = new NamespacedKey(plugin, "morph_scale");
        this.fallKey = new NamespacedKey(plugin, "morph_fall");
        this.knockbackKey = new NamespacedKey(plugin, "morph_knockback");
        this.stepKey = new NamespacedKey(plugin, "morph_step");
        for (EquipmentSlot slot : PLAYER_SLOTS) {
            emptyEquipment.put(slot, new ItemStack(Material.AIR));
        }
    }

    /**
     * Settings are fetched from the plugin on every call, so a reloaded Settings object takes
     * effect on the next use.
     */
    private Settings s() {
        return plugin.settings();
    }

    /**
     * Leftover disguises are swept before the timer starts. tick then runs every server tick,
     * after a one-tick delay.
     */
    public void start() {
        removeStrayDisguises();
        task = Bukkit.getScheduler().runTaskTimer(plugin, this::tick, 1L, 1L);
    }

    /**
     * Iterates over a copy of the keys because unmorph removes entries from active. For owners who
     * are offline, only the entities are removed, since their player state cannot be restored
     * here.
     */
    public void shutdown() {
        if (task != null) task.cancel();
        for (UUID uuid : new ArrayList<>(active.keySet())) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) {
                if (s().rememberOnRejoin) {
                    // The type is saved before unmorph, because unmorph removes the entry that
                    // holds it.
                    p.getPersistentDataContainer().set(lastMorphKey, PersistentDataType.STRING, active.get(uuid).type().name());
                }
                unmorph(p, true);
            } else {
                ActiveMorph am = active.remove(uuid);
                if (am != null) removeDisguise(am);
            }
        }
        active.clear();
        disguiseOwners.clear();
        selfViews.clear();
    }

    private void removeStrayDisguises() {
        for (World world : Bukkit.getWorlds()) {
            for (Entity e : world.getEntities()) removeIfStray(e);
        }
    }

    /**
     * Removes an entity that carries disguiseKey but is not registered in disguiseOwners. It is
     * public so it can be applied to single entities as well as during the start-up sweep.
     */
    public void removeIfStray(Entity e) {
        if (e.getPersistentDataContainer().has(disguiseKey, PersistentDataType.STRING)
                && !disguiseOwners.containsKey(e.getUniqueId())) {
            e.remove();
        }
    }

    /**
     * Returns null when the player is not morphed.
     */
    public ActiveMorph get(Player p) {
        return active.get(p.getUniqueId());
    }

    public boolean isSyncing() {
        return syncing;
    }

    public boolean isMorphed(Player p) {
        return active.containsKey(p.getUniqueId());
    }

    /**
     * A read-only live view. It reflects later morphs and unmorphs.
     */
    public Collection<ActiveMorph> all() {
        return Collections.unmodifiableCollection(active.values());
    }

    public boolean isDisguise(Entity e) {
        return e != null && disguiseOwners.containsKey(e.getUniqueId());
    }

    public boolean isSelfView(Entity e) {
        return e != null && selfViews.contains(e.getUniqueId());
    }

    /**
     * Returns null for null, for entities that are not disguises, and when the owner is offline.
     */
    public Player ownerOf(Entity e) {
        if (e == null) return null;
        UUID owner = disguiseOwners.get(e.getUniqueId());
        return owner == null ? null : Bukkit.getPlayer(owner);
    }

    /**
     * With perMorphPermission off, every type is accessible. Otherwise the player needs the type's
     * own node or the .all node.
     */
    public boolean hasAccess(Player p, MorphType type) {
        if (!s().perMorphPermission) return true;
        return p.hasPermission("spideyzmorphs.morph." + type.id())
                || p.hasPermission("spideyzmorphs.morph.all");
    }

    public boolean isDisabled(MorphType type) {
        return s().disabledMorphs.contains(type);
    }

    public int unlockedCount(Player p) {
        int n = 0;
        for (MorphType t : MorphType.values()) {
            if (!isDisabled(t) && hasAccess(p, t)) n++;
        }
        return n;
    }

    /**
     * Runs the checks in order: use permission, disabled type, per-type access, disabled world,
     * spectator, same type already active, morph cooldown. The first failure sends its message and
     * returns false. Switching to a different type is allowed, and morph then replaces the current
     * morph.
     */
    public boolean tryMorph(Player p, MorphType type) {
        if (!p.hasPermission("spideyzmorphs.use")) {
            Text.send(p, "no-permission");
            return false;
        }
        if (isDisabled(type)) {
            Text.send(p, "morph-disabled", Text.ph("mob", type.display()));
            return false;
        }
        if (!hasAccess(p, type)) {
            Text.send(p, "morph-locked", Text.ph("mob", type.display()));
            return false;
        }
        // The world name is lowercased with ROOT before lookup, so disabledWorlds only matches
        // lowercase names.
        if (s().disabledWorlds.contains(p.getWorld().getName().toLowerCase(Locale.ROOT))
                && !p.hasPermission("spideyzmorphs.bypass.world")) {
            Text.send(p, "world-disabled");
            return false;
        }
        if (p.getGameMode() == GameMode.SPECTATOR) {
            Text.send(p, "spectator");
            return false;
        }
        ActiveMorph current = get(p);
        if (current != null && current.type() == type) {
            Text.send(p, "already-morph", Text.ph("mob", type.display()));
            return false;
        }
        // A missing entry defaults to 0, which makes left negative. For example, a deadline of
        // now+5000 gives left=5000, so the player is refused unless they can bypass cooldowns.
        long left = morphCooldowns.getOrDefault(p.getUniqueId(), 0L) - System.currentTimeMillis();
        if (left > 0L && !canBypassCooldown(p)) {
            Text.send(p, "morph-cooldown", Text.ph("time", Text.seconds(left)));
            return false;
        }
        return morph(p, type, false);
    }

    /**
     * Skips the permission, world and cooldown checks that tryMorph does. silent suppresses
     * effects, sounds, title and chat. Returns false for spectators, dead players, or when the
     * main disguise cannot be spawned.
     */
    public boolean morph(Player p, MorphType type, boolean silent) {
        if (p.getGameMode() == GameMode.SPECTATOR || p.isDead()) return false;
        // Any existing morph is removed silently first, so the health ratio below is measured
        // against the player's unmorphed max health.
        if (isMorphed(p)) unmorph(p, true);

        // The ratio is taken before applyState changes max health. For example, 10 of 20 health
        // gives 0.5, and with a 40 max-health morph the player ends at 20.
        double ratio = healthRatio(p);
        // Captures the player's current allowFlight and fly speed so restoreState can put them
        // back later.
        ActiveMorph am = new ActiveMorph(p.getUniqueId(), type, p.getAllowFlight(), p.getFlySpeed());

        LivingEntity disguise = spawnDisguise(p, type, false);
        // If spawning fails nothing is recorded, so a player who was morphed before ends up
        // unmorphed.
        if (disguise == null) {
            if (!silent) Text.send(p, "spawn-failed");
            return false;
        }
        am.disguise(disguise);
        disguiseOwners.put(disguise.getUniqueId(), p.getUniqueId());
        active.put(p.getUniqueId(), am);

        // The self-view copy is optional. Failing to spawn it does not stop the morph.
        if (s().selfView) {
            LivingEntity self = spawnDisguise(p, type, true);
            if (self != null) {
                am.selfView(self);
                disguiseOwners.put(self.getUniqueId(), p.getUniqueId());
            }
        }

        // applyState changes max health first, and then setHealthByRatio rescales current health
        // to the new maximum.
        applyState(p, am);
        setHealthByRatio(p, ratio);
        hideEquipmentFromAll(p);

        // Locks the morph's ability for cooldownAfterMorph seconds; zero or less locks nothing.
        // readyNotified starts true when nothing is locked, so readyCheck only pings after a real
        // lock expires.
        lockAbility(p, type.ability(), s().cooldownAfterMorph * 1000L);
        am.readyNotified(cooldownLeft(p, type.ability()) <= 0L);
        // The first ambient sound comes no sooner than four seconds after morphing.
        am.nextAmbientSound(System.currentTimeMillis() + 4000L);
        // The morph cooldown is set even for silent morphs.
        morphCooldowns.put(p.getUniqueId(), System.currentTimeMillis() + s().morphCooldown * 1000L);

        if (!silent) {
            if (s().effects) playMorphEffect(p);
            // The ambient sound comes from the spawned entity itself and is only available when it
            // is a Mob.
            Sound ambient = disguise instanceof Mob mob ? mob.getAmbientSound() : null;
            if (ambient != null) p.getWorld().playSound(p.getLocation(), ambient, SoundCategory.NEUTRAL, 1f, 1f);
            if (s().titles) {
                p.showTitle(Title.title(
                        Text.message("title", Text.ph("mob", type.display())),
                        Text.message("subtitle", Text.ph("ability", type.ability().display())),
                        Title.Times.times(Duration.ofMillis(150), Duration.ofMillis(1800), Duration.ofMillis(450))
                ));
            }
            Text.send(p, "morphed", Text.ph("mob", type.display()), Text.ph("ability", type.ability().display()));
        }
        return true;
    }

    /**
     * Returns false when the player was not morphed. Otherwise it removes the entities, restores
     * effects, attributes and flight, and resends the real equipment to viewers.
     */
    public boolean unmorph(Player p, boolean silent) {
        ActiveMorph am = active.remove(p.getUniqueId());
        if (am == null) return false;

        removeDisguise(am);
        restoreState(p, am);
        restoreEquipment(p);

        if (!silent) {
            if (s().effects) playMorphEffect(p);
            p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 0.6f, 1.6f);
            Text.send(p, "unmorphed");
        }
        return true;
    }

    /**
     * Returns null when the type's entity class is not a LivingEntity, when spawning throws, or
     * when the result is invalid. The setup callback runs inside spawn, before the entity is added
     * to the world, so visibility and flags apply from its first tick.
     */
    private LivingEntity spawnDisguise(Player p, MorphType type, boolean selfView) {
        Class<? extends Entity> raw = type.entityType().getEntityClass();
        if (raw == null || !LivingEntity.class.isAssignableFrom(raw)) return null;
        Entity spawned;
        try {
            // The self-view starts 1.5 times the horizontal part of the look vector behind the
            // player. Because the vector is not normalised, it starts closer when the player looks
            // steeply up or down; syncDisguise repositions it on the next tick.
            Location at = selfView
                    ? p.getLocation().subtract(p.getLocation().getDirection().setY(0).multiply(1.5))
                    : p.getLocation();
            spawned = p.getWorld().spawn(at, raw, e -> setupDisguise(e, p, type, selfView));
        } catch (Throwable t) {
            plugin.getLogger().warning("Could not spawn disguise " + type + ": " + t.getMessage());
            return null;
        }
        if (!(spawned instanceof LivingEntity living) || !spawned.isValid()) {
            if (spawned != null) spawned.remove();
            return null;
        }
        Team team = team();
        // Entities join the team by their UUID string, which gives them the no-collision rule.
        if (team != null) team.addEntry(living.getUniqueId().toString());
        if (selfView) selfViews.add(living.getUniqueId());
        return living;
    }

    /**
     * No gravity or physics, so the entity moves only through teleports. It is non-persistent, so
     * it is not saved with the chunk. AI and item pickup are turned off.
     */
    private void setupDisguise(Entity e, Player owner, MorphType type, boolean selfView) {
        e.setPersistent(false);
        e.setGravity(false);
        e.setNoPhysics(true);
        e.setSilent(true);
        e.setInvulnerable(false);
        e.getPersistentDataContainer().set(disguiseKey, PersistentDataType.STRING, owner.getUniqueId().toString());

        // Only the main disguise gets the owner's name tag; the self-view never shows one.
        if (s().nameTag && !selfView) {
            e.customName(Text.mm(Text.gradient("<name>"), Text.ph("name", owner.getName())));
            e.setCustomNameVisible(true);
        }

        if (e instanceof LivingEntity le) {
            le.setAI(false);
            le.setCollidable(false);
            le.setRemoveWhenFarAway(false);
            le.setCanPickupItems(false);
        }
        // Per-type adjustments keep the copy stable: adults only, slime size 2, no daylight
        // burning, no zombification, bats awake, copper golems waxed, boss bars hidden, and no
        // wither spawn-invulnerability period.
        if (e instanceof Ageable a) a.setAdult();
        if (e instanceof Slime slime) slime.setSize(2);
        if (e instanceof Zombie z) z.setShouldBurnInDay(false);
        if (e instanceof AbstractSkeleton sk) sk.setShouldBurnInDay(false);
        if (e instanceof Phantom ph) ph.setShouldBurnInDay(false);
        if (e instanceof PiglinAbstract pa) pa.setImmuneToZombification(true);
        if (e instanceof Hoglin h) h.setImmuneToZombification(true);
        if (e instanceof Bat bat) bat.setAwake(true);
        if (e instanceof CopperGolem golem) golem.setOxidizing(CopperGolem.Oxidizing.waxed());
        if (e instanceof Boss boss && boss.getBossBar() != null) {
            boss.getBossBar().setVisible(false);
            boss.getBossBar().removeAll();
        }
        if (e instanceof Wither wither) wither.setInvulnerableTicks(0);

        // The self-view is hidden by default and shown only to its owner. The main disguise is
        // shown to everyone except its owner, so the owner never sees a mob at their own position.
        if (selfView) {
            e.setVisibleByDefault(false);
            owner.showEntity(plugin, e);
        } else {
            e.setVisibleByDefault(true);
            owner.hideEntity(plugin, e);
        }
    }

    /**
     * Removes both entities and clears both references on the morph.
     */
    private void removeDisguise(ActiveMorph am) {
        removeEntity(am.disguise());
        removeEntity(am.selfView());
        am.disguise(null);
        am.selfView(null);
    }

    /**
     * Does nothing for null. Otherwise it unregisters the entity from both maps and the team
     * before removing it.
     */
    private void removeEntity(LivingEntity d) {
        if (d == null) return;
        disguiseOwners.remove(d.getUniqueId());
        selfViews.remove(d.getUniqueId());
        Team team = team();
        if (team != null) team.removeEntry(d.getUniqueId().toString());
        d.remove();
    }

    /**
     * Creates the team lazily on first use. Any exception returns null, and callers then skip team
     * membership.
     */
    private Team team() {
        try {
            Scoreboard board = Bukkit.getScoreboardManager().getMainScoreboard();
            Team team = board.getTeam(TEAM_NAME);
            if (team == null) {
                team = board.registerNewTeam(TEAM_NAME);
                team.setOption(Team.Option.COLLISION_RULE, Team.OptionStatus.NEVER);
            }
            return team;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Designed to be reapplied. tick calls it every 20 ticks, and addEffect and setModifier leave
     * things unchanged when they are already in place.
     */
    public void applyState(Player p, ActiveMorph am) {
        MorphType type = am.type();

        addEffect(p, PotionEffectType.INVISIBILITY, 0);
        for (Trait trait : type.traits()) {
            if (trait.effect() != null) addEffect(p, trait.effect(), trait.amplifier());
        }

        // Assumes a 20 max-health base. For example, mob health 40 with multiplier 1 gives +20,
        // for a max of 40; health 10 with multiplier 0.5 gives -15, for a max of 5. A value of 0
        // removes the modifier.
        setModifier(p, Attribute.MAX_HEALTH, healthKey,
                s().applyHealth ? type.health() * s().healthMultiplier - 20.0 : 0.0,
                AttributeModifier.Operation.ADD_NUMBER);

        // The type's scale is clamped to [minScale, maxScale] and added as scale-1. For example,
        // 0.5 adds -0.5, halving the base of 1.
        double scale = Math.max(s().minScale, Math.min(s().maxScale, type.scale()));
        setModifier(p, Attribute.SCALE, scaleKey, s().scalePlayer ? scale - 1.0 : 0.0,
                AttributeModifier.Operation.ADD_NUMBER);

        // ADD_SCALAR with -1 multiplies the base by (1 + -1) = 0, which removes fall damage.
        setModifier(p, Attribute.FALL_DAMAGE_MULTIPLIER, fallKey,
                type.has(Trait.NO_FALL) ? -1.0 : 0.0, AttributeModifier.Operation.ADD_SCALAR);
        setModifier(p, Attribute.KNOCKBACK_RESISTANCE, knockbackKey,
                type.has(Trait.KNOCKBACK_IMMUNE) ? 1.0 : 0.0, AttributeModifier.Operation.ADD_NUMBER);
        setModifier(p, Attribute.STEP_HEIGHT, stepKey,
                type.has(Trait.STEP_HEIGHT) ? 0.5 : 0.0, AttributeModifier.Operation.ADD_NUMBER);

        // Runs after max health may have dropped, so current health never exceeds the new maximum.
        clampHealth(p);

        // Flight is only granted in survival or adventure. Fly speed is set on every apply while
        // the type can fly.
        if (type.canFly() && isSurvivalLike(p) && !p.getAllowFlight()) p.setAllowFlight(true);
        if (type.canFly() && p.getFlySpeed() != type.flySpeed()) p.setFlySpeed(type.flySpeed());
    }

    /**
     * The ratio is taken while the morph modifiers still apply. For example, 30 of 40 gives 0.75,
     * which becomes 15 once max health is back to 20.
     */
    private void restoreState(Player p, ActiveMorph am) {
        double ratio = healthRatio(p);

        // Removes only effects shaped like the ones addEffect creates, so a finite invisibility
        // from a potion survives unmorphing.
        removeOwnEffect(p, PotionEffectType.INVISIBILITY);
        for (Trait trait : am.type().traits()) {
            if (trait.effect() != null) removeOwnEffect(p, trait.effect());
        }

        for (NamespacedKey key : List.of(healthKey, scaleKey, fallKey, knockbackKey, stepKey)) {
            removeModifier(p, key);
        }
        setHealthByRatio(p, ratio);

        // Only flying types touch flight. When flight was not allowed before, the player is
        // dropped out of flight before losing the ability.
        if (am.type().canFly()) {
            if (isSurvivalLike(p)) {
                if (!am.previousAllowFlight()) p.setFlying(false);
                p.setAllowFlight(am.previousAllowFlight());
            }
            p.setFlySpeed(am.previousFlySpeed());
        }
        // Clears the fall distance built up while morphed, so it does not turn into damage on
        // landing.
        p.setFallDistance(0f);
    }

    /**
     * Keeps an existing effect of equal or higher amplifier. Otherwise it adds an infinite (-1),
     * ambient effect with no particles or icon.
     */
    private void addEffect(Player p, PotionEffectType type, int amplifier) {
        PotionEffect current = p.getPotionEffect(type);
        if (current != null && current.getAmplifier() >= amplifier) return;
        p.addPotionEffect(new PotionEffect(type, -1, amplifier, true, false, false));
    }

    private void removeOwnEffect(Player p, PotionEffectType type) {
        PotionEffect current = p.getPotionEffect(type);
        if (current != null && current.isInfinite() && current.isAmbient() && !current.hasParticles()) {
            p.removePotionEffect(type);
        }
    }

    /**
     * Does nothing when a modifier with the same amount and operation already exists. An amount of
     * 0 only removes the modifier. Transient modifiers are not saved with the player.
     */
    private void setModifier(Player p, Attribute attribute, NamespacedKey key, double amount,
                             AttributeModifier.Operation op) {
        AttributeInstance inst = p.getAttribute(attribute);
        if (inst == null) return;
        AttributeModifier existing = inst.getModifier(key);
        if (existing != null) {
            if (existing.getAmount() == amount && existing.getOperation() == op) return;
            inst.removeModifier(key);
        }
        if (amount != 0.0) inst.addTransientModifier(new AttributeModifier(key, amount, op));
    }

    /**
     * Looks for the key on all five morph attributes, because the caller passes only a key.
     */
    private void removeModifier(Player p, NamespacedKey key) {
        for (Attribute attribute : List.of(Attribute.MAX_HEALTH, Attribute.SCALE,
                Attribute.FALL_DAMAGE_MULTIPLIER, Attribute.KNOCKBACK_RESISTANCE, Attribute.STEP_HEIGHT)) {
            AttributeInstance inst = p.getAttribute(attribute);
            if (inst != null && inst.getModifier(key) != null) inst.removeModifier(key);
        }
    }

    private double maxHealth(Player p) {
        AttributeInstance inst = p.getAttribute(Attribute.MAX_HEALTH);
        return inst == null ? 20.0 : inst.getValue();
    }

    /**
     * Capped at 1. A max health of zero or less gives 1.
     */
    private double healthRatio(Player p) {
        double max = maxHealth(p);
        return max <= 0 ? 1.0 : Math.min(1.0, p.getHealth() / max);
    }

    /**
     * Health is kept between 0.5 and the maximum, so rescaling never kills the player. Dead
     * players are skipped.
     */
    private void setHealthByRatio(Player p, double ratio) {
        if (p.isDead() || p.getHealth() <= 0) return;
        double max = maxHealth(p);
        p.setHealth(Math.max(0.5, Math.min(max, ratio * max)));
    }

    private void clampHealth(Player p) {
        if (p.isDead()) return;
        double max = maxHealth(p);
        if (p.getHealth() > max) p.setHealth(max);
    }

    private boolean isSurvivalLike(Player p) {
        return p.getGameMode() == GameMode.SURVIVAL || p.getGameMode() == GameMode.ADVENTURE;
    }

    /**
     * Sends all-air equipment to every player tracking p. Only the viewers' display changes; the
     * inventory is untouched.
     */
    public void hideEquipmentFromAll(Player p) {
        for (Player viewer : p.getTrackedBy()) {
            viewer.sendEquipmentChange(p, emptyEquipment);
        }
    }

    public void hideEquipmentFrom(Player p, Player viewer) {
        viewer.sendEquipmentChange(p, emptyEquipment);
    }

    /**
     * Reads the real items from the six slots and resends them to current trackers, replacing the
     * all-air display.
     */
    private void restoreEquipment(Player p) {
        Map<EquipmentSlot, ItemStack> real = new EnumMap<>(EquipmentSlot.class);
        for (EquipmentSlot slot : PLAYER_SLOTS) {
            real.put(slot, p.getEquipment().getItem(slot));
        }
        for (Player viewer : p.getTrackedBy()) {
            viewer.sendEquipmentChange(p, real);
        }
    }

    /**
     * The counter advances even when no one is morphed. The loop runs over a copy because offline
     * owners are removed from active during it.
     */
    private void tick() {
        ticks++;
        if (active.isEmpty()) return;

        for (ActiveMorph am : new ArrayList<>(active.values())) {
            Player p = Bukkit.getPlayer(am.owner());
            // Offline owners lose their entities and their entry. Their player state is not
            // restored here.
            if (p == null || !p.isOnline()) {
                removeDisguise(am);
                active.remove(am.owner());
                continue;
            }
            // Dead owners keep their entry but lose their entities. Sync is skipped while dead, so
            // the entities are respawned on the first tick after respawn.
            if (p.isDead()) {
                if (am.disguise() != null || am.selfView() != null) removeDisguise(am);
                continue;
            }

            syncDisguise(p, am);

            if (am.type().has(Trait.WALL_CLIMB)) wallClimb(p);

            // HUD runs every 5 ticks, equipment hiding and arrow clearing every 10, and state
            // reapplication and weaknesses every 20.
            if (ticks % 5L == 0L) hud(p, am);
            readyCheck(p, am);

            if (ticks % 10L == 0L) {
                hideEquipmentFromAll(p);
                if (p.getArrowsInBody() > 0) p.setArrowsInBody(0, false);
                if (p.getBeeStingersInBody() > 0) p.setBeeStingersInBody(0);
            }

            if (ticks % 20L == 0L) {
                applyState(p, am);
                weaknesses(p, am);
            }

            ambient(p, am);
        }
    }

    /**
     * Respawns a disguise that is missing, invalid, dead, in another world, or more than 64 blocks
     * away (4096 is 64 squared). Otherwise it teleports the disguise only when changed reports
     * movement.
     */
    private void syncDisguise(Player p, ActiveMorph am) {
        Location loc = p.getLocation();

        LivingEntity d = am.disguise();
        if (d == null || !d.isValid() || d.isDead() || !d.getWorld().equals(p.getWorld())
                || d.getLocation().distanceSquared(loc) > 4096.0) {
            removeEntity(d);
            am.disguise(null);
            LivingEntity fresh = spawnDisguise(p, am.type(), false);
            if (fresh != null) {
                am.disguise(fresh);
                disguiseOwners.put(fresh.getUniqueId(), p.getUniqueId());
                // A fresh disguise is followed by a new equipment hide for current viewers.
                hideEquipmentFromAll(p);
            }
        } else {
            Location last = am.lastSynced();
            if (changed(last, loc)) {
                move(d, loc);
                am.lastSynced(loc);
            }
            // Every 5 ticks the disguise mirrors the owner's burning: TRUE while the owner has
            // fire ticks, NOT_SET otherwise.
            if (ticks % 5L == 0L) d.setVisualFire(p.getFireTicks() > 0 ? TriState.TRUE : TriState.NOT_SET);
        }

        // The selfView setting is read live, so turning it off removes an existing self-view on
        // the next tick.
        if (s().selfView) {
            LivingEntity self = am.selfView();
            if (self == null || !self.isValid() || self.isDead() || !self.getWorld().equals(p.getWorld())
                    || self.getLocation().distanceSquared(loc) > 4096.0) {
                removeEntity(self);
                am.selfView(null);
                LivingEntity fresh = spawnDisguise(p, am.type(), true);
                if (fresh != null) {
                    am.selfView(fresh);
                    disguiseOwners.put(fresh.getUniqueId(), p.getUniqueId());
                }
            } else {
                Location target = selfViewLocation(p, am, self, loc);
                if (changed(am.lastSelfSynced(), target)) {
                    move(self, target);
                    am.lastSelfSynced(target);
                }
                if (ticks % 5L == 0L) self.setVisualFire(p.getFireTicks() > 0 ? TriState.TRUE : TriState.NOT_SET);
            }
        } else if (am.selfView() != null) {
            removeEntity(am.selfView());
            am.selfView(null);
        }

        // Stored after the self-view target is computed, so the next tick compares against this
        // tick's position.
        am.previousPlayerLocation(loc);
    }

    /**
     * Yaw 0 faces +Z, which gives the forward vector (-sin, 0, cos). The self-view sits half its
     * width plus selfViewGap behind the player. Backing toward it adds extra spacing of min(1.5,
     * 3.5 x backward step): a 0.2-block step back gives 0.7, and a 0.5-block step gives the cap of
     * 1.5.
     */
    private Location selfViewLocation(Player p, ActiveMorph am, LivingEntity self, Location loc) {
        double yaw = Math.toRadians(loc.getYaw());
        Vector forward = new Vector(-Math.sin(yaw), 0.0, Math.cos(yaw));
        double extra = 0.0;
        Location prev = am.previousPlayerLocation();
        if (prev != null && prev.getWorld() != null && prev.getWorld().equals(loc.getWorld())) {
            double towards = -loc.toVector().subtract(prev.toVector()).dot(forward);
            if (towards > 0.0) extra = Math.min(1.5, towards * 3.5);
        }
        double distance = self.getWidth() / 2.0 + s().selfViewGap + extra;
        Location target = loc.clone().subtract(forward.multiply(distance));
        target.setYaw(loc.getYaw());
        target.setPitch(loc.getPitch());
        return target;
    }

    /**
     * True for no previous location, more than 0.01 blocks of movement (0.0001 squared), or more
     * than half a degree of yaw or pitch change.
     */
    private boolean changed(Location last, Location now) {
        return last == null || last.distanceSquared(now) > 0.0001
                || Math.abs(last.getYaw() - now.getYaw()) > 0.5f
                || Math.abs(last.getPitch() - now.getPitch()) > 0.5f;
    }

    /**
     * syncing is raised only around the teleport and is reset in finally even if the teleport
     * throws. Body yaw is set afterwards so the model faces the same way.
     */
    private void move(LivingEntity e, Location to) {
        syncing = true;
        try {
            e.teleport(to);
        } finally {
            syncing = false;
        }
        e.setBodyYaw(to.getYaw());
    }

    /**
     * Skipped while flying, riding, gliding, swimming, or not against a wall. Sneaking zeroes
     * vertical speed so the player clings, and forward or jump sets it to 0.22 to climb. Any other
     * input leaves velocity alone.
     */
    private void wallClimb(Player p) {
        if (p.isFlying() || p.isInsideVehicle() || p.isGliding() || p.isSwimming()) return;
        if (!touchingWall(p)) return;

        Input input = p.getCurrentInput();
        Vector v = p.getVelocity();
        if (input.isSneak()) {
            v.setY(0.0);
        } else if (input.isForward() || input.isJump()) {
            v.setY(0.22);
        } else {
            return;
        }
        p.setVelocity(v);
        // Clears fall distance so climbing and clinging never build up fall damage.
        p.setFallDistance(0f);
    }

    /**
     * Expands the box 0.1 sideways and trims 0.05 off the top and bottom. For example, feet at
     * y=64.0 give minY=floor(64.05)=64, so the floor block at 63 does not count as a wall.
     */
    private boolean touchingWall(Player p) {
        BoundingBox box = p.getBoundingBox().expand(0.1, 0.0, 0.1);
        World w = p.getWorld();
        int minX = (int) Math.floor(box.getMinX()), maxX = (int) Math.floor(box.getMaxX());
        int minY = (int) Math.floor(box.getMinY() + 0.05), maxY = (int) Math.floor(box.getMaxY() - 0.05);
        int minZ = (int) Math.floor(box.getMinZ()), maxZ = (int) Math.floor(box.getMaxZ());
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    Block b = w.getBlockAt(x, y, z);
                    if (b.isCollidable() && b.getBoundingBox().overlaps(box)) return true;
                }
            }
        }
        return false;
    }

    private void hud(Player p, ActiveMorph am) {
        if (!s().actionBar) return;
        long left = cooldownLeft(p, am.type().ability());
        p.sendActionBar(Text.message(left > 0 ? "hud-cooldown" : "hud-ready",
                Text.ph("mob", am.type().display()), Text.ph("ability", am.type().ability().display()),
                Text.ph("time", Text.seconds(left))));
    }

    /**
     * Magic resistance clears finite poison, weakness and nausea in any game mode but leaves
     * infinite ones. The damage parts apply only in survival or adventure.
     */
    private void weaknesses(Player p, ActiveMorph am) {
        MorphType type = am.type();
        if (type.has(Trait.MAGIC_RESIST)) {
            for (PotionEffectType bad : List.of(PotionEffectType.POISON, PotionEffectType.WEAKNESS, PotionEffectType.NAUSEA)) {
                PotionEffect e = p.getPotionEffect(bad);
                if (e != null && !e.isInfinite()) p.removePotionEffect(bad);
            }
        }
        if (!isSurvivalLike(p)) return;

        if (s().waterDamage && type.has(Trait.WATER_WEAKNESS) && p.isInWaterOrRain()) {
            // Runs once per 20-tick call, so a water-weak morph takes 1 drowning damage per second
            // while in water or rain.
            p.damage(1.0, DamageSource.builder(DamageType.DROWN).build());
        }

        if (s().sunBurn && type.has(Trait.SUN_BURN)) {
            World w = p.getWorld();
            ItemStack helmet = p.getInventory().getHelmet();
            // Burning needs all of the following: the overworld, daytime, no storm, an empty
            // helmet slot, not in water or rain, and full sky light at eye level.
            if (w.getEnvironment() == World.Environment.NORMAL && w.isDayTime() && !w.hasStorm()
                    && (helmet == null || helmet.getType().isAir())
                    && !p.isInWaterOrRain() && p.getEyeLocation().getBlock().getLightFromSky() == 15) {
                // Max keeps a longer existing burn from being shortened to 80 ticks.
                p.setFireTicks(Math.max(p.getFireTicks(), 80));
            }
        }
    }

    /**
     * Plays the disguise's own ambient sound when the disguise is a Mob. Each time it is due, the
     * next one is scheduled 8 to 18 seconds later, with pitch varied between 0.9 and 1.1.
     */
    private void ambient(Player p, ActiveMorph am) {
        if (!s().ambientSounds || !(am.disguise() instanceof Mob mob)) return;
        long now = System.currentTimeMillis();
        if (now < am.nextAmbientSound()) return;

        ThreadLocalRandom r = ThreadLocalRandom.current();
        am.nextAmbientSound(now + r.nextLong(8000L, 18000L));
        Sound sound = mob.getAmbientSound();
        if (sound != null) {
            p.getWorld().playSound(p.getLocation(), sound, SoundCategory.NEUTRAL, 0.8f, 0.9f + r.nextFloat() * 0.2f);
        }
    }

    public void playMorphEffect(Player p) {
        // Effects are centred at half the player's height.
        Location l = p.getLocation().add(0, p.getHeight() / 2.0, 0);
        World w = p.getWorld();
        w.spawnParticle(Particle.DUST, l, 45, 0.45, 0.8, 0.45, 0, new Particle.DustOptions(Color.fromRGB(255, 106, 0), 1.5f));
        w.spawnParticle(Particle.DUST, l, 35, 0.45, 0.8, 0.45, 0, new Particle.DustOptions(Color.fromRGB(255, 213, 0), 1.2f));
        w.spawnParticle(Particle.POOF, l, 20, 0.3, 0.6, 0.3, 0.03);
        w.spawnParticle(Particle.FLAME, l, 12, 0.3, 0.6, 0.3, 0.02);
        w.playSound(l, Sound.ENTITY_ILLUSIONER_MIRROR_MOVE, SoundCategory.PLAYERS, 1f, 1.2f);
        w.playSound(l, Sound.ENTITY_EVOKER_CAST_SPELL, SoundCategory.PLAYERS, 0.6f, 1.5f);
    }

    /**
     * Uses the configured override if present, otherwise the ability's default, times the
     * multiplier and floored at minimumCooldown. For example, base 10, multiplier 0.5 and minimum
     * 3 give 5, while base 4 gives 2, raised to 3.
     */
    public double cooldownSeconds(Ability ability) {
        Integer override = s().cooldownOverrides.get(ability);
        double base = override != null ? override : ability.cooldown();
        return Math.max(s().minimumCooldown, base * s().cooldownMultiplier);
    }

    /**
     * Returns milliseconds remaining, 0 when the player can bypass cooldowns, when nothing is
     * recorded, or when the deadline has passed.
     */
    public long cooldownLeft(Player p, Ability ability) {
        if (canBypassCooldown(p)) return 0L;
        EnumMap<Ability, Long> map = abilityCooldowns.get(p.getUniqueId());
        if (map == null) return 0L;
        return Math.max(0L, map.getOrDefault(ability, 0L) - System.currentTimeMillis());
    }

    /**
     * Resets readyNotified so readyCheck announces the ability again once this cooldown runs out.
     */
    public void startCooldown(Player p, Ability ability) {
        lockAbility(p, ability, (long) (cooldownSeconds(ability) * 1000.0));
        ActiveMorph am = get(p);
        if (am != null) am.readyNotified(false);
    }

    /**
     * Does nothing for zero or negative durations. merge with max means a shorter lock never cuts
     * an existing longer one.
     */
    private void lockAbility(Player p, Ability ability, long millis) {
        if (millis <= 0L) return;
        EnumMap<Ability, Long> map = abilityCooldowns.computeIfAbsent(p.getUniqueId(), k -> new EnumMap<>(Ability.class));
        long until = System.currentTimeMillis() + millis;
        map.merge(ability, until, Math::max);
    }

    /**
     * Requires both the opsBypassCooldown setting and the bypass permission.
     */
    public boolean canBypassCooldown(Player p) {
        return s().opsBypassCooldown && p.hasPermission("spideyzmorphs.bypass.cooldown");
    }

    /**
     * Announces at most once per cooldown: it fires on the first tick where nothing remains, then
     * stays quiet until startCooldown clears the flag.
     */
    private void readyCheck(Player p, ActiveMorph am) {
        if (am.readyNotified()) return;
        if (cooldownLeft(p, am.type().ability()) > 0L) return;
        am.readyNotified(true);
        if (s().readySound) {
            p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, SoundCategory.PLAYERS, 0.7f, 1.8f);
        }
        if (s().actionBar) {
            p.sendActionBar(Text.message("hud-ready", Text.ph("mob", am.type().display()),
                    Text.ph("ability", am.type().ability().display()), Text.ph("time", "0")));
        }
    }

    /**
     * Clears only the morph cooldown; ability cooldowns stay.
     */
    public void resetCooldown(Player p) {
        morphCooldowns.remove(p.getUniqueId());
    }

    /**
     * Drops only deadlines that have already passed, so running cooldowns survive and still apply
     * if the same UUID returns.
     */
    public void forget(UUID uuid) {
        long now = System.currentTimeMillis();
        EnumMap<Ability, Long> map = abilityCooldowns.get(uuid);
        if (map != null) {
            map.values().removeIf(t -> t <= now);
            if (map.isEmpty()) abilityCooldowns.remove(uuid);
        }
        Long morph = morphCooldowns.get(uuid);
        if (morph != null && morph <= now) morphCooldowns.remove(uuid);
    }
}
