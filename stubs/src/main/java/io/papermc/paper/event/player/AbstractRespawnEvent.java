// Stand-in for the Paper API: only the members the plugin calls.
package io.papermc.paper.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;

public abstract class AbstractRespawnEvent extends PlayerEvent {
    public AbstractRespawnEvent(Player respawnPlayer) { super(respawnPlayer); }
}
