// Stand-in for the Paper API: only the members the plugin calls.
package org.bukkit.event.entity;

import org.bukkit.damage.DamageSource;
import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

public class EntityDamageEvent extends EntityEvent implements Cancellable {
    private final DamageCause cause;
    private final DamageSource damageSource;
    private final double damage;

    public EntityDamageEvent(Entity damagee, DamageCause cause, DamageSource damageSource, double damage) {
        super(damagee);
        this.cause = cause;
        this.damageSource = damageSource;
        this.damage = damage;
    }

    public DamageCause getCause() { return cause; }

    public double getDamage() { return damage; }

    public DamageSource getDamageSource() { return damageSource; }

    /**
     * Bukkit has more damage causes than this stub, such as FALL and FIRE.
     */
    public enum DamageCause {
        ENTITY_ATTACK, PROJECTILE, ENTITY_EXPLOSION, BLOCK_EXPLOSION, THORNS, MAGIC, LIGHTNING, SONIC_BOOM, DROWNING, CUSTOM
    }
}
