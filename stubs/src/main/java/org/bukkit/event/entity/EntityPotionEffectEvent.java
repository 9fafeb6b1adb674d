// Stand-in for the Paper API: only the members the plugin calls.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;

public class EntityPotionEffectEvent extends EntityEvent implements Cancellable {
    private final Cause cause;
    private final Action action;

    public EntityPotionEffectEvent(LivingEntity livingEntity, Cause cause, Action action) {
        super(livingEntity);
        this.cause = cause;
        this.action = action;
    }

    public Cause getCause() { return cause; }

    public Action getAction() { return action; }

    public enum Cause {
        PLUGIN, POTION_SPLASH, ATTACK
    }

    /**
     * Bukkit also has CHANGED and CLEARED actions, so this stub never reports them.
     */
    public enum Action {
        ADDED, REMOVED
    }
}
