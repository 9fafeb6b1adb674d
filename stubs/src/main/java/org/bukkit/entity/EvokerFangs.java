// Stand-in for the Paper API: only the members the plugin calls.
package org.bukkit.entity;

public interface EvokerFangs extends Entity {
    void setOwner(LivingEntity owner);

    void setAttackDelay(int delay);
}
