// Stand-in for the Paper API: the damage types the plugin names and those the stand-in deals.
package org.bukkit.damage;

public interface DamageType {
    DamageType DROWN = () -> "DROWN";
    DamageType INDIRECT_MAGIC = () -> "INDIRECT_MAGIC";
    DamageType LIGHTNING_BOLT = () -> "LIGHTNING_BOLT";
    DamageType MOB_PROJECTILE = () -> "MOB_PROJECTILE";
    DamageType PLAYER_ATTACK = () -> "PLAYER_ATTACK";
    DamageType SONIC_BOOM = () -> "SONIC_BOOM";
    DamageType THORNS = () -> "THORNS";
    DamageType GENERIC = () -> "GENERIC";
    DamageType EXPLOSION = () -> "EXPLOSION";
    DamageType ARROW = () -> "ARROW";
    DamageType MOB_ATTACK = () -> "MOB_ATTACK";

    String name();
}
