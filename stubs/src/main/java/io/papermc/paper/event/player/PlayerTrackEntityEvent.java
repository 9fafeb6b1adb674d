// Stand-in for the Paper API: only the members the plugin calls.
package io.papermc.paper.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.player.PlayerEvent;

public class PlayerTrackEntityEvent extends PlayerEvent implements Cancellable {
    private final Entity entity;

    public PlayerTrackEntityEvent(Player player, Entity entity) {
        super(player);
        this.entity = entity;
    }

    public Entity getEntity() { return entity; }
}
