// Stand-in server: a flat world (stone below y 64), its time, weather, entities, ray traces and explosions.
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.damage.DamageSource;
import org.bukkit.damage.DamageType;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LightningStrike;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public final class StandinWorld implements World {
    public static final int GROUND = 64;
    static final int SKY = 320;

    final StandinServer server;
    private final String name;
    private final List<Entity> entities = new ArrayList<>();
    private final Map<List<Integer>, Material> blocks = new HashMap<>();
    /** How many of each particle were spawned, for checks. */
    public final Map<Particle, Integer> particles = new HashMap<>();
    private long time = 1000L;
    private boolean storm;

    StandinWorld(StandinServer server, String name) {
        this.server = server;
        this.name = name;
    }

    Material typeAt(int x, int y, int z) {
        return blocks.getOrDefault(List.of(x, y, z), y < GROUND ? Material.STONE : Material.AIR);
    }

    void setType(int x, int y, int z, Material type) {
        blocks.put(List.of(x, y, z), type);
    }

    public Location spawnLocation() {
        return new Location(this, 0.5, GROUND, 0.5);
    }

    void add(Entity e) {
        if (!entities.contains(e)) {
            entities.add(e);
        }
    }

    void remove(Entity e) {
        entities.remove(e);
    }

    void tick() {
        time = (time + 1) % 24000L;
        for (Entity e : List.copyOf(entities)) {
            EntityImpl.of(e).tick();
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Environment getEnvironment() {
        return name.endsWith("_nether") ? Environment.NETHER : name.endsWith("_the_end") ? Environment.THE_END
                : Environment.NORMAL;
    }

    @Override
    public boolean isDayTime() {
        return time < 12300L || time > 23850L;
    }

    @Override
    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public boolean hasStorm() {
        return storm;
    }

    @Override
    public void setStorm(boolean hasStorm) {
        storm = hasStorm;
    }

    @Override
    public List<Entity> getEntities() {
        return new ArrayList<>(entities);
    }

    @Override
    public List<Player> getPlayers() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entities) {
            if (e instanceof Player p) {
                out.add(p);
            }
        }
        return out;
    }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        return new BlockImpl(this, x, y, z);
    }

    @Override
    public <T extends Entity> T spawn(Location location, Class<T> clazz, Consumer<? super T> function) {
        EntityType type = null;
        for (EntityType t : EntityType.values()) {
            if (t.getEntityClass() == clazz && t != EntityType.PLAYER) {
                // Only a class that some entity type names exactly can be spawned here, so a
                // parent type such as LivingEntity throws, though Bukkit maps some parent types to
                // a concrete entity.
                type = t;
            }
        }
        if (type == null) {
            throw new IllegalArgumentException("Cannot spawn an entity for " + clazz.getName());
        }
        T entity = clazz.cast(EntityImpl.create(this, location, type).self());
        if (function != null) {
            function.accept(entity);
        }
        add(entity);
        return entity;
    }

    @Override
    public void playSound(Location location, Sound sound, SoundCategory category, float volume, float pitch) {
        for (Player p : getPlayers()) {
            p.playSound(location, sound, category, volume, pitch);
        }
    }

    @Override
    public void spawnParticle(Particle particle, Location location, int count) {
        // Particles are only counted by type; nothing is sent to players, and the location,
        // offsets, speed and data given to any overload are ignored.
        particles.merge(particle, count, Integer::sum);
    }

    @Override
    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
                              double offsetZ, double extra) {
        spawnParticle(particle, location, count);
    }

    @Override
    public <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
                                  double offsetZ, double extra, T data) {
        spawnParticle(particle, location, count);
    }

    @Override
    public Collection<Entity> getNearbyEntities(Location location, double x, double y, double z) {
        BoundingBox box = new BoundingBox(location.getX() - x, location.getY() - y, location.getZ() - z,
                location.getX() + x, location.getY() + y, location.getZ() + z);
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities) {
            if (e.getBoundingBox().overlaps(box)) {
                out.add(e);
            }
        }
        return out;
    }

    @Override
    public RayTraceResult rayTrace(Location start, Vector direction, double maxDistance,
                                   FluidCollisionMode fluidCollisionMode, boolean ignorePassableBlocks, double raySize,
                                   Predicate<? super Entity> filter) {
        Vector from = start.toVector();
        Vector dir = direction.clone().normalize();
        RayTraceResult hit = null;
        double best = maxDistance;
        int bx = Integer.MIN_VALUE, by = 0, bz = 0;
        // Blocks are found by sampling every 0.05 blocks along the ray, and the fluid mode and
        // passable-block flag are ignored; Bukkit traces exact block shapes.
        for (double d = 0; d <= maxDistance; d += 0.05) {
            Vector at = from.clone().add(dir.clone().multiply(d));
            int x = (int) Math.floor(at.getX()), y = (int) Math.floor(at.getY()), z = (int) Math.floor(at.getZ());
            if (typeAt(x, y, z).isSolid()) {
                BlockFace face = BlockFace.UP;
                for (BlockFace f : BlockFace.values()) {
                    if (bx != Integer.MIN_VALUE && x + f.getModX() == bx && y + f.getModY() == by && z + f.getModZ() == bz) {
                        face = f;
                    }
                }
                hit = new RayTraceResult(at, getBlockAt(x, y, z), face, null);
                best = d;
                break;
            }
            bx = x;
            by = y;
            bz = z;
        }
        for (Entity e : entities) {
            if (filter == null || !filter.test(e)) {
                continue;
            }
            BoundingBox box = e.getBoundingBox().expand(raySize, raySize, raySize);
            double d = entry(box, from, dir);
            if (d >= 0 && d <= best) {
                best = d;
                // An entity hit carries no block face here, though Bukkit reports the face of the
                // entity's box that the ray enters.
                hit = new RayTraceResult(from.clone().add(dir.clone().multiply(d)), null, null, e);
            }
        }
        return hit;
    }

    /** Distance along the ray to where it enters the box, or -1 when it misses. */
    private static double entry(BoundingBox box, Vector from, Vector dir) {
        double[] o = {from.getX(), from.getY(), from.getZ()}, v = {dir.getX(), dir.getY(), dir.getZ()};
        double[] min = {box.getMinX(), box.getMinY(), box.getMinZ()}, max = {box.getMaxX(), box.getMaxY(), box.getMaxZ()};
        double near = 0, far = Double.MAX_VALUE;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(v[i]) < 1e-9) {
                if (o[i] < min[i] || o[i] > max[i]) {
                    return -1;
                }
                continue;
            }
            double a = (min[i] - o[i]) / v[i], b = (max[i] - o[i]) / v[i];
            near = Math.max(near, Math.min(a, b));
            far = Math.min(far, Math.max(a, b));
        }
        return near <= far ? near : -1;
    }

    @Override
    public LightningStrike strikeLightningEffect(Location location) {
        spawnParticle(Particle.ELECTRIC_SPARK, location, 0);
        return (LightningStrike) EntityImpl.create(this, location, EntityType.LIGHTNING_BOLT).self();
    }

    @Override
    public boolean createExplosion(Location location, float power, boolean setFire, boolean breakBlocks, Entity source) {
        // setFire is ignored, so no fire is ever placed, unlike Bukkit when it is true.
        return explode(location, power, source, breakBlocks);
    }

    /** Lists the solid blocks in range, lets the event trim them, breaks the rest and hurts living entities. */
    boolean explode(Location at, float power, Entity source, boolean breakBlocks) {
        List<Block> broken = new ArrayList<>();
        int r = (int) Math.ceil(power);
        for (int x = -r; breakBlocks && x <= r; x++) {
            for (int y = -r; y <= r; y++) {
                for (int z = -r; z <= r; z++) {
                    Block b = at.clone().add(x, y, z).getBlock();
                    // Every solid block whose centre lies within the power radius breaks, whatever
                    // its blast resistance; the game breaks blocks along rays that resistance
                    // weakens.
                    if (b.getType().isSolid() && b.getLocation().add(0.5, 0.5, 0.5).distanceSquared(at) <= power * power) {
                        broken.add(b);
                    }
                }
            }
        }
        if (source != null && server.call(new EntityExplodeEvent(source, broken)).isCancelled()) {
            return false;
        }
        for (Block b : broken) {
            b.setType(Material.AIR);
        }
        spawnParticle(Particle.EXPLOSION, at, 1);
        double reach = power * 2.0;
        DamageSource damage = DamageSource.builder(DamageType.EXPLOSION).withCausingEntity(source)
                .withDirectEntity(source).build();
        for (Entity e : getNearbyEntities(at, reach, reach, reach)) {
            double d = Math.sqrt(e.getLocation().distanceSquared(at));
            if (e instanceof LivingEntity && d < reach) {
                // Damage follows the game's formula but treats every entity as fully exposed, so
                // blocks between it and the blast give no cover.
                double impact = 1.0 - d / reach;
                ((LivingImpl) EntityImpl.of(e)).hurt((impact * impact + impact) / 2.0 * 7.0 * reach + 1.0,
                        source == null ? DamageCause.BLOCK_EXPLOSION : DamageCause.ENTITY_EXPLOSION, damage);
            }
        }
        return true;
    }
}
