// Stand-in for the Paper API: only the members the plugin calls.
package org.bukkit.entity;

import java.util.Map;
import org.bukkit.Input;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

public interface Player extends HumanEntity, OfflinePlayer {
    boolean getAllowFlight();

    void setAllowFlight(boolean flight);

    boolean isFlying();

    void setFlying(boolean value);

    float getFlySpeed();

    void setFlySpeed(float value);

    void showEntity(Plugin plugin, Entity entity);

    void hideEntity(Plugin plugin, Entity entity);

    void playSound(Location location, Sound sound, float volume, float pitch);

    void playSound(Location location, Sound sound, SoundCategory category, float volume, float pitch);

    void spawnParticle(Particle particle, Location location, int count);

    void sendEquipmentChange(LivingEntity entity, Map<EquipmentSlot, ItemStack> items);

    Input getCurrentInput();
}
