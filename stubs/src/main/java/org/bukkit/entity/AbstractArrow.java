// Stand-in for the Paper API: only the members the plugin calls.
package org.bukkit.entity;

public interface AbstractArrow extends Projectile {
    void setDamage(double damage);

    void setCritical(boolean critical);

    void setPickupStatus(PickupStatus status);

    enum PickupStatus {
        DISALLOWED, ALLOWED
    }
}
