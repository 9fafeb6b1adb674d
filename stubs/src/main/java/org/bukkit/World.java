// Stand-in for the Paper API: only the members the plugin calls, and the weather and time the stand-in sets.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LightningStrike;
import org.bukkit.entity.Player;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public interface World {
    String getName();

    Environment getEnvironment();

    boolean isDayTime();

    void setTime(long time);

    boolean hasStorm();

    void setStorm(boolean hasStorm);

    List<Entity> getEntities();

    List<Player> getPlayers();

    Block getBlockAt(int x, int y, int z);

    <T extends Entity> T spawn(Location location, Class<T> clazz, Consumer<? super T> function);

    void playSound(Location location, Sound sound, SoundCategory category, float volume, float pitch);

    void spawnParticle(Particle particle, Location location, int count);

    void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ,
                       double extra);

    <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
                           double offsetZ, double extra, T data);

    Collection<Entity> getNearbyEntities(Location location, double x, double y, double z);

    RayTraceResult rayTrace(Location start, Vector direction, double maxDistance, FluidCollisionMode fluidCollisionMode,
                            boolean ignorePassableBlocks, double raySize, Predicate<? super Entity> filter);

    LightningStrike strikeLightningEffect(Location location);

    boolean createExplosion(Location location, float power, boolean setFire, boolean breakBlocks, Entity source);

    /**
     * Bukkit's Environment also has CUSTOM, which this stub omits.
     */
    enum Environment {
        NORMAL, NETHER, THE_END
    }
}
