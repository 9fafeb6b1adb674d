// Stand-in server: a projectile flies by its velocity and hits the first living entity or solid block on its way.
package standin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.damage.DamageSource;
import org.bukkit.damage.DamageType;
import org.bukkit.entity.AbstractArrow;
import org.bukkit.entity.Chicken;
import org.bukkit.entity.Egg;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Fireball;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.SmallFireball;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.player.PlayerEggThrowEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.potion.PotionType;
import org.bukkit.projectiles.ProjectileSource;
import org.bukkit.util.RayTraceResult;

public final class ProjectileImpl extends EntityImpl {
    public LivingEntity shooter;
    public double damage = 2.0;
    public boolean critical, incendiary, charged, landed;
    public AbstractArrow.PickupStatus pickupStatus = AbstractArrow.PickupStatus.ALLOWED;
    public final List<PotionEffect> customEffects = new ArrayList<>();
    public ItemStack item;
    public float yield = 1f;
    private final Set<Entity> passed = new HashSet<>();

    ProjectileImpl(StandinWorld world, Location location, EntityType type, UUID uuid) {
        super(world, location, type, uuid);
    }

    @Override
    void tick() {
        super.tick();
        if (landed || !isValid()) {
            return;
        }
        if (lived > 200) {
            remove();
            return;
        }
        double length = velocity.length();
        if (length < 1e-6) {
            return;
        }
        RayTraceResult hit = world.rayTrace(location, velocity, length, FluidCollisionMode.NEVER, true, 0.0,
                e -> e instanceof LivingEntity && e.isValid() && !passed.contains(e) && !(e.equals(shooter) && lived < 5));
        if (hit == null) {
            location.add(velocity);
            return;
        }
        location = hit.getHitPosition().toLocation(world);
        Entity target = hit.getHitEntity();
        if (world.server.call(new ProjectileHitEvent((Projectile) self(), target)).isCancelled()) {
            if (target != null) {
                passed.add(target);
            }
            return;
        }
        impact(target instanceof LivingEntity living ? (LivingImpl) of(living) : null);
    }

    private DamageSource source(DamageType type) {
        return DamageSource.builder(type).withCausingEntity(shooter).withDirectEntity(self()).build();
    }

    private void impact(LivingImpl target) {
        Entity me = self();
        if (me instanceof AbstractArrow) {
            if (target == null) {
                landed = true;
                velocity = velocity.multiply(0);
                return;
            }
            target.damage(damage, source(DamageType.ARROW));
            customEffects.forEach(target::addPotionEffect);
            target.arrowsInBody++;
        } else if (me instanceof SmallFireball) {
            if (target != null) {
                target.damage(5, source(DamageType.MOB_PROJECTILE));
                target.fireTicks = Math.max(target.fireTicks, 100);
            }
        } else if (me instanceof Fireball) {
            world.explode(location, yield, me, true);
        } else if (me instanceof ThrownPotion && item != null && item.getItemMeta() instanceof PotionMeta meta) {
            PotionType potion = meta.getBasePotionType();
            for (Entity e : getNearbyEntities(4, 2, 4)) {
                if (e instanceof LivingEntity living && potion == PotionType.HARMING) {
                    living.damage(6, source(DamageType.INDIRECT_MAGIC));
                } else if (e instanceof LivingEntity living) {
                    // Any base potion type other than harming, poison or slowness gives weakness
                    // here, and every living entity in range gets the full amount; the game
                    // applies that potion's own effects, scaled by distance.
                    living.addPotionEffect(new PotionEffect(potion == PotionType.POISON ? PotionEffectType.POISON
                            : potion == PotionType.SLOWNESS ? PotionEffectType.SLOWNESS : PotionEffectType.WEAKNESS,
                            potion == PotionType.POISON ? 900 : 1800, 0));
                }
            }
        } else if (me instanceof Egg egg && shooter instanceof Player p
                && world.server.call(new PlayerEggThrowEvent(p, egg, true)).isHatching()) {
            // Every egg a player throws is offered to the event as hatching and yields one
            // chicken, unlike the game, where an egg hatches only about one time in eight,
            // sometimes with four chicks.
            world.spawn(location, Chicken.class, null);
        }
        remove();
    }

    // ---- Projectile and its kinds

    public ProjectileSource getShooter() {
        return shooter;
    }

    public void setDamage(double damage) {
        this.damage = damage;
    }

    public void setCritical(boolean critical) {
        this.critical = critical;
    }

    public void setPickupStatus(AbstractArrow.PickupStatus status) {
        pickupStatus = status;
    }

    public boolean addCustomEffect(PotionEffect effect, boolean overwrite) {
        // The overwrite argument is ignored and the effect is always added, even when one of the
        // same type is present; Bukkit replaces or refuses such an effect as overwrite says.
        return customEffects.add(effect);
    }

    public void setItem(ItemStack item) {
        this.item = item;
    }

    public void setYield(float yield) {
        this.yield = yield;
    }

    public void setIsIncendiary(boolean incendiary) {
        this.incendiary = incendiary;
    }

    public void setCharged(boolean charged) {
        this.charged = charged;
    }
}
