// Stand-in for the Paper API: only the members the plugin calls.
package org.bukkit.entity;

import org.bukkit.damage.DamageSource;

public interface Damageable extends Entity {
    void damage(double amount, DamageSource source);

    double getHealth();

    void setHealth(double health);

    void heal(double amount);
}
