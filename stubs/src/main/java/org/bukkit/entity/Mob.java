// Stand-in for the Paper API: only the members the plugin calls.
package org.bukkit.entity;

import org.bukkit.Sound;

public interface Mob extends LivingEntity {
    Sound getAmbientSound();
}
