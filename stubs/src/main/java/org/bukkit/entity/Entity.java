// Stand-in for the Paper API: only the members the plugin calls.
package org.bukkit.entity;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.kyori.adventure.util.TriState;
import org.bukkit.EntityEffect;
import org.bukkit.Location;
import org.bukkit.Nameable;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.persistence.PersistentDataHolder;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

public interface Entity extends CommandSender, Nameable, PersistentDataHolder {
    World getWorld();

    Location getLocation();

    UUID getUniqueId();

    EntityType getType();

    boolean isDead();

    boolean isValid();

    void remove();

    void setPersistent(boolean persistent);

    void setGravity(boolean gravity);

    void setNoPhysics(boolean noPhysics);

    void setSilent(boolean silent);

    void setInvulnerable(boolean invulnerable);

    void setCustomNameVisible(boolean visible);

    void setVisibleByDefault(boolean visible);

    boolean teleport(Location location);

    Vector getVelocity();

    void setVelocity(Vector velocity);

    BoundingBox getBoundingBox();

    double getHeight();

    double getWidth();

    int getFireTicks();

    void setFireTicks(int ticks);

    void setVisualFire(TriState fire);

    void setFallDistance(float distance);

    boolean isInsideVehicle();

    boolean isInWater();

    boolean isInWaterOrRain();

    boolean isOnGround();

    boolean isSneaking();

    List<Entity> getNearbyEntities(double x, double y, double z);

    Set<Player> getTrackedBy();

    void playEffect(EntityEffect type);
}
