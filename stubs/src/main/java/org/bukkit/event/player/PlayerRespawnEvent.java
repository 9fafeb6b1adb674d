// Stand-in for the Paper API: only the members the plugin calls.
package org.bukkit.event.player;

import io.papermc.paper.event.player.AbstractRespawnEvent;
import org.bukkit.entity.Player;

public class PlayerRespawnEvent extends AbstractRespawnEvent {
    public PlayerRespawnEvent(Player who) { super(who); }
}
