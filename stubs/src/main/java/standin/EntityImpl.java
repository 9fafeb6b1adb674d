// Stand-in server: the one implementation behind every entity; each entity is a proxy of its kind's interface.
package standin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.kyori.adventure.util.TriState;
import org.bukkit.EntityEffect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.damage.DamageSource;
import org.bukkit.damage.DamageType;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

public class EntityImpl implements InvocationHandler {
    private static final Map<List<Object>, Optional<Method>> TARGETS = new ConcurrentHashMap<>();

    protected StandinWorld world;
    protected Location location;
    protected Vector velocity = new Vector(0, 0, 0);
    private final UUID uuid;
    private final EntityType type;
    private final Entity self;
    private final Data data = new Data();
    protected boolean removed, dead;
    protected int lived;
    public boolean persistent = true, gravity = true, noPhysics, silent, invulnerable, customNameVisible,
            visibleByDefault = true, sneaking;
    public Component customName;
    public TriState visualFire = TriState.NOT_SET;
    public int fireTicks, pickupDelay, attackDelay;
    public float fallDistance;
    public LivingEntity owner;
    public final List<EntityEffect> effectsPlayed = new ArrayList<>();

    EntityImpl(StandinWorld world, Location location, EntityType type, UUID uuid) {
        this.world = world;
        this.location = location.clone();
        this.type = type;
        this.uuid = uuid;
        Class<? extends Entity> kind = type.getEntityClass();
        this.self = (Entity) Proxy.newProxyInstance(kind.getClassLoader(), new Class<?>[] {kind}, this);
    }

    static EntityImpl create(StandinWorld world, Location location, EntityType type) {
        Class<? extends Entity> kind = type.getEntityClass();
        UUID id = UUID.randomUUID();
        return Projectile.class.isAssignableFrom(kind) ? new ProjectileImpl(world, location, type, id)
                : LivingEntity.class.isAssignableFrom(kind) ? new LivingImpl(world, location, type, id)
                : new EntityImpl(world, location, type, id);
    }

    public static EntityImpl of(Entity entity) {
        return (EntityImpl) Proxy.getInvocationHandler(entity);
    }

    public Entity self() {
        return self;
    }

    StandinWorld world() {
        return world;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        switch (method.getName()) {
            case "equals":
                return args.length == 1 ? proxy == args[0] : null;
            case "hashCode":
                return uuid.hashCode();
            case "toString":
                return toString();
            default:
        }
        Optional<Method> target = TARGETS.computeIfAbsent(List.of(getClass(), method), k -> {
            try {
                return Optional.of(getClass().getMethod(method.getName(), method.getParameterTypes()));
            } catch (NoSuchMethodException e) {
                return Optional.empty();
            }
        });
        if (target.isEmpty()) {
            if (method.isDefault()) {
                return InvocationHandler.invokeDefault(proxy, method, args);
            }
            // An interface method with no public method here of the same name and parameters, and
            // no default body, throws, where a real server implements it.
            throw new UnsupportedOperationException("stand-in has no " + method);
        }
        try {
            return target.get().invoke(this, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    @Override
    public String toString() {
        return type.name().toLowerCase(Locale.ROOT) + (customName == null ? "" : " \"" + plain(customName) + "\"")
                + String.format(Locale.ROOT, " at %.1f %.1f %.1f", location.getX(), location.getY(), location.getZ());
    }

    static String plain(Component c) {
        return PlainTextComponentSerializer.plainText().serialize(c);
    }

    void tick() {
        lived++;
        if (fireTicks > 0) {
            fireTicks--;
        }
        if (type == EntityType.EVOKER_FANGS && lived >= attackDelay) {
            for (Entity e : getNearbyEntities(0.8, 1, 0.8)) {
                if (e instanceof LivingEntity && !e.equals(owner)) {
                    ((LivingImpl) of(e)).damage(6, DamageSource.builder(DamageType.INDIRECT_MAGIC)
                            .withCausingEntity(owner).withDirectEntity(self).build());
                }
            }
            remove();
        }
    }

    static DamageCause causeOf(DamageSource source) {
        return switch (source.getDamageType().name()) {
            case "PLAYER_ATTACK", "MOB_ATTACK" -> DamageCause.ENTITY_ATTACK;
            case "MOB_PROJECTILE", "ARROW" -> DamageCause.PROJECTILE;
            case "THORNS" -> DamageCause.THORNS;
            case "INDIRECT_MAGIC" -> DamageCause.MAGIC;
            case "LIGHTNING_BOLT" -> DamageCause.LIGHTNING;
            case "SONIC_BOOM" -> DamageCause.SONIC_BOOM;
            case "DROWN" -> DamageCause.DROWNING;
            case "EXPLOSION" -> source.getCausingEntity() == null ? DamageCause.BLOCK_EXPLOSION
                    : DamageCause.ENTITY_EXPLOSION;
            default -> DamageCause.CUSTOM;
        };
    }

    // ---- org.bukkit.entity.Entity

    public World getWorld() {
        return world;
    }

    public Location getLocation() {
        return location.clone();
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public EntityType getType() {
        return type;
    }

    public boolean isDead() {
        return dead;
    }

    public boolean isValid() {
        return !removed && !dead;
    }

    public void remove() {
        removed = true;
        world.remove(self);
    }

    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    public void setGravity(boolean gravity) {
        this.gravity = gravity;
    }

    public void setNoPhysics(boolean noPhysics) {
        this.noPhysics = noPhysics;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public void setCustomNameVisible(boolean visible) {
        this.customNameVisible = visible;
    }

    public void setVisibleByDefault(boolean visible) {
        this.visibleByDefault = visible;
    }

    public void customName(Component name) {
        this.customName = name;
    }

    public String getName() {
        return customName != null ? plain(customName) : type.name().toLowerCase(Locale.ROOT);
    }

    public boolean teleport(Location to) {
        if (to.getWorld() != world) {
            world.remove(self);
            world = (StandinWorld) to.getWorld();
            if (!removed) {
                world.add(self);
            }
        }
        location = to.clone();
        return true;
    }

    public Vector getVelocity() {
        return velocity.clone();
    }

    public void setVelocity(Vector velocity) {
        this.velocity = velocity.clone();
    }

    public BoundingBox getBoundingBox() {
        double w = getWidth() / 2, x = location.getX(), y = location.getY(), z = location.getZ();
        return new BoundingBox(x - w, y, z - w, x + w, y + getHeight(), z + w);
    }

    public double getHeight() {
        // Every non-living entity is 0.25 blocks tall and wide here, unlike Bukkit, where the size
        // depends on the entity type.
        return 0.25;
    }

    public double getWidth() {
        return 0.25;
    }

    public int getFireTicks() {
        return fireTicks;
    }

    public void setFireTicks(int ticks) {
        fireTicks = ticks;
    }

    public void setVisualFire(TriState fire) {
        visualFire = fire;
    }

    public void setFallDistance(float distance) {
        fallDistance = distance;
    }

    public boolean isInsideVehicle() {
        // This is always false, because entities here never ride, unlike in Bukkit.
        return false;
    }

    public boolean isInWater() {
        return location.getBlock().getType() == Material.WATER;
    }

    public boolean isInWaterOrRain() {
        return isInWater() || world.hasStorm() && location.getBlock().getLightFromSky() == 15;
    }

    public boolean isOnGround() {
        // On-ground is worked out from position and the block below, not from movement as in
        // Bukkit. An entity less than 0.001 above a whole Y, over a collidable block, counts as on
        // the ground.
        return location.getY() - Math.floor(location.getY()) < 0.001
                && location.getBlock().getRelative(0, -1, 0).isCollidable();
    }

    public boolean isSneaking() {
        return sneaking;
    }

    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> out = new ArrayList<>(world.getNearbyEntities(location, x, y, z));
        out.remove(self);
        return out;
    }

    public Set<Player> getTrackedBy() {
        // Every player in the world counts, at any distance, unlike Paper, which returns only
        // players tracking the entity within range.
        Set<Player> out = new HashSet<>(world.getPlayers());
        out.remove(self);
        return out;
    }

    public void playEffect(EntityEffect effect) {
        // The effect is only recorded, and no client sees it, unlike in Bukkit.
        effectsPlayed.add(effect);
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    public boolean hasPermission(String name) {
        // This is always false here, whereas Bukkit grants a permission whose default is true even
        // to an entity that is not op.
        return false;
    }

    public boolean isOp() {
        return false;
    }

    public void setOp(boolean value) {
    }

    // ---- Item, EvokerFangs

    public void setPickupDelay(int delay) {
        pickupDelay = delay;
    }

    public void setOwner(LivingEntity owner) {
        this.owner = owner;
    }

    public void setAttackDelay(int delay) {
        attackDelay = delay;
    }
}
