// Stand-in server: health, attributes, potion effects, damage and death of living entities, and a mob's targeting.
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.FluidCollisionMode;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.boss.BossBar;
import org.bukkit.damage.DamageSource;
import org.bukkit.entity.CopperGolem;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class LivingImpl extends EntityImpl {
    protected double health = 20.0;
    private final Map<Attribute, AttributeImpl> attributes = new LinkedHashMap<>();
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private final Equipment equipment = new Equipment();
    public boolean ai = true, collidable = true, removeWhenFarAway = true, canPickupItems = true, adult,
            shouldBurnInDay = true, immuneToZombification, awake;
    public int arrowsInBody, beeStingers, hurtAnimations, swings, size = 1, invulnerableTicks;
    public float bodyYaw;
    public CopperGolem.Oxidizing oxidizing;
    public LivingEntity target;

    LivingImpl(StandinWorld world, Location location, EntityType type, UUID uuid) {
        super(world, location, type, uuid);
    }

    @Override
    void tick() {
        super.tick();
        for (PotionEffect e : new ArrayList<>(effects.values())) {
            if (e.isInfinite()) {
                continue;
            }
            effects.remove(e.getType());
            if (e.getDuration() > 1) {
                effects.put(e.getType(), new PotionEffect(e.getType(), e.getDuration() - 1, e.getAmplifier(),
                        e.isAmbient(), e.hasParticles()));
            }
        }
        if (self() instanceof Mob && ai && lived % 20 == 0 && (target == null || !target.isValid())) {
            Player nearest = null;
            for (Player p : world.getPlayers()) {
                if ((p.getGameMode() == GameMode.SURVIVAL || p.getGameMode() == GameMode.ADVENTURE) && p.isValid()
                        && p.getLocation().distanceSquared(location) <= 16 * 16 && (nearest == null
                        || p.getLocation().distanceSquared(location) < nearest.getLocation().distanceSquared(location))) {
                    nearest = p;
                }
            }
            if (nearest != null && !world.server.call(new EntityTargetEvent(self(), nearest)).isCancelled()) {
                target = nearest;
            }
        }
    }

    /** Fires the damage event and takes the health if nothing cancelled it. */
    public boolean hurt(double amount, DamageCause cause, DamageSource source) {
        if (!isValid() || invulnerable) {
            return false;
        }
        Entity damager = source.getDirectEntity() != null ? source.getDirectEntity() : source.getCausingEntity();
        EntityDamageEvent event = damager == null ? new EntityDamageEvent(self(), cause, source, amount)
                : new EntityDamageByEntityEvent(damager, self(), cause, source, amount);
        if (world.server.call(event).isCancelled()) {
            return false;
        }
        // Health falls by the amount passed in, not by the event's damage after listeners, so a
        // listener's setDamage has no effect here. No armor, effects or damage cooldown reduce it
        // either, unlike the game.
        health = Math.max(0.0, health - amount);
        if (health <= 0.0) {
            die();
        }
        return true;
    }

    void die() {
        dead = true;
        // The death event carries no drops here, unlike Bukkit, which lists what the entity drops.
        world.server.call(new EntityDeathEvent((LivingEntity) self(), new ArrayList<>(), 1));
        world.remove(self());
    }

    // ---- Damageable

    public void damage(double amount, DamageSource source) {
        hurt(amount, causeOf(source), source);
    }

    public double getHealth() {
        return health;
    }

    public void setHealth(double health) {
        if (health < 0 || health > getAttribute(Attribute.MAX_HEALTH).getValue()) {
            throw new IllegalArgumentException("Health must be between 0 and the max health, not " + health);
        }
        this.health = health;
        if (health == 0) {
            die();
        }
    }

    public void heal(double amount) {
        if (isValid()) {
            health = Math.min(getAttribute(Attribute.MAX_HEALTH).getValue(), health + amount);
        }
    }

    // ---- LivingEntity

    public AttributeInstance getAttribute(Attribute attribute) {
        // Every attribute exists for every living kind here, with max health 20 for all. Bukkit
        // returns null for an attribute the entity lacks and uses defaults per type.
        return attributes.computeIfAbsent(attribute, a -> new AttributeImpl(a == Attribute.MAX_HEALTH ? 20.0
                : a == Attribute.SCALE || a == Attribute.FALL_DAMAGE_MULTIPLIER ? 1.0
                : a == Attribute.STEP_HEIGHT ? 0.6 : 0.0));
    }

    public double scale() {
        return getAttribute(Attribute.SCALE).getValue();
    }

    @Override
    public double getHeight() {
        // Every living kind is 1.8 by 0.6 blocks times scale here, unlike Bukkit, where size
        // depends on the type.
        return 1.8 * scale();
    }

    @Override
    public double getWidth() {
        return 0.6 * scale();
    }

    public Location getEyeLocation() {
        return location.clone().add(0, getHeight() * 0.9, 0);
    }

    /** A stronger or longer effect replaces the current one, as in the game. */
    public boolean addPotionEffect(PotionEffect effect) {
        PotionEffect cur = effects.get(effect.getType());
        if (cur != null && (effect.getAmplifier() < cur.getAmplifier() || effect.getAmplifier() == cur.getAmplifier()
                && (cur.isInfinite() || !effect.isInfinite() && effect.getDuration() <= cur.getDuration()))) {
            return false;
        }
        effects.put(effect.getType(), effect);
        return true;
    }

    public PotionEffect getPotionEffect(PotionEffectType type) {
        return effects.get(type);
    }

    public void removePotionEffect(PotionEffectType type) {
        effects.remove(type);
    }

    public Collection<PotionEffect> getActivePotionEffects() {
        return new ArrayList<>(effects.values());
    }

    public void setAI(boolean ai) {
        this.ai = ai;
    }

    public void setCollidable(boolean collidable) {
        this.collidable = collidable;
    }

    public void setRemoveWhenFarAway(boolean remove) {
        removeWhenFarAway = remove;
    }

    public void setCanPickupItems(boolean pickup) {
        canPickupItems = pickup;
    }

    public int getArrowsInBody() {
        return arrowsInBody;
    }

    public void setArrowsInBody(int count, boolean fireEvent) {
        // fireEvent is ignored here, while Paper fires ArrowBodyCountChangeEvent when it is true.
        arrowsInBody = count;
    }

    public int getBeeStingersInBody() {
        return beeStingers;
    }

    public void setBeeStingersInBody(int count) {
        beeStingers = count;
    }

    public boolean isGliding() {
        // Gliding and swimming are always false here, unlike in Bukkit.
        return false;
    }

    public boolean isSwimming() {
        return false;
    }

    public RayTraceResult rayTraceBlocks(double maxDistance, FluidCollisionMode mode) {
        return world.rayTrace(getEyeLocation(), location.getDirection(), maxDistance, mode, true, 0, e -> false);
    }

    public void playHurtAnimation(float yaw) {
        hurtAnimations++;
    }

    private Sound sound(String what) {
        String name = "ENTITY_" + getType().name() + "_" + what;
        return () -> name;
    }

    public Sound getHurtSound() {
        return sound("HURT");
    }

    public Sound getDeathSound() {
        return sound("DEATH");
    }

    public Sound getAmbientSound() {
        return sound("AMBIENT");
    }

    public void swingMainHand() {
        swings++;
    }

    public void setBodyYaw(float yaw) {
        bodyYaw = yaw;
    }

    public EntityEquipment getEquipment() {
        return equipment;
    }

    public <T extends Projectile> T launchProjectile(Class<? extends T> kind, Vector velocity) {
        T projectile = world.spawn(getEyeLocation(), kind, null);
        ProjectileImpl impl = (ProjectileImpl) of(projectile);
        impl.shooter = (LivingEntity) self();
        impl.setVelocity(velocity);
        return projectile;
    }

    // ---- mob kinds

    public void setAdult() {
        adult = true;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setShouldBurnInDay(boolean burn) {
        shouldBurnInDay = burn;
    }

    public void setImmuneToZombification(boolean flag) {
        immuneToZombification = flag;
    }

    public void setAwake(boolean state) {
        awake = state;
    }

    public void setOxidizing(CopperGolem.Oxidizing oxidizing) {
        this.oxidizing = oxidizing;
    }

    public BossBar getBossBar() {
        // This is always null here, unlike Bukkit, where a wither or ender dragon returns its boss
        // bar.
        return null;
    }

    public void setInvulnerableTicks(int ticks) {
        invulnerableTicks = ticks;
    }
}
