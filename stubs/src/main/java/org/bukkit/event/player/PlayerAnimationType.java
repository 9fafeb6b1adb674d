// Stand-in for the Paper API: only the members the plugin calls.
package org.bukkit.event.player;

public enum PlayerAnimationType {
    ARM_SWING
}
