// Stand-in for the Paper API: only the members the plugin calls.
package io.papermc.paper.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.entity.EntityEvent;

public class EntityEquipmentChangedEvent extends EntityEvent {
    public EntityEquipmentChangedEvent(LivingEntity entity) { super(entity); }

    @Override
    public LivingEntity getEntity() { return (LivingEntity) entity; }
}
