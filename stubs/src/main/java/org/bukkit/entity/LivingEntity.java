// Stand-in for the Paper API: only the members the plugin calls.
package org.bukkit.entity;

import java.util.Collection;
import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.attribute.Attributable;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.projectiles.ProjectileSource;
import org.bukkit.util.RayTraceResult;

public interface LivingEntity extends Attributable, Damageable, ProjectileSource {
    Location getEyeLocation();

    boolean addPotionEffect(PotionEffect effect);

    PotionEffect getPotionEffect(PotionEffectType type);

    void removePotionEffect(PotionEffectType type);

    Collection<PotionEffect> getActivePotionEffects();

    void setAI(boolean ai);

    void setCollidable(boolean collidable);

    void setRemoveWhenFarAway(boolean remove);

    void setCanPickupItems(boolean pickup);

    int getArrowsInBody();

    void setArrowsInBody(int count, boolean fireEvent);

    int getBeeStingersInBody();

    void setBeeStingersInBody(int count);

    boolean isGliding();

    boolean isSwimming();

    RayTraceResult rayTraceBlocks(double maxDistance, FluidCollisionMode fluidCollisionMode);

    void playHurtAnimation(float yaw);

    Sound getHurtSound();

    Sound getDeathSound();

    void swingMainHand();

    void setBodyYaw(float yaw);

    EntityEquipment getEquipment();
}
