// Stand-in for the Paper API: only the members the plugin calls.
package org.bukkit.damage;

import org.bukkit.entity.Entity;

public interface DamageSource {
    static Builder builder(DamageType damageType) {
        return new standin.Source(damageType);
    }

    DamageType getDamageType();
    Entity getCausingEntity();
    Entity getDirectEntity();

    interface Builder {
        Builder withCausingEntity(Entity entity);
        Builder withDirectEntity(Entity entity);
        DamageSource build();
    }
}
