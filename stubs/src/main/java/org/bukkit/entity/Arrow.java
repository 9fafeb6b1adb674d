// Stand-in for the Paper API: only the members the plugin calls.
package org.bukkit.entity;

import org.bukkit.potion.PotionEffect;

public interface Arrow extends AbstractArrow {
    boolean addCustomEffect(PotionEffect effect, boolean overwrite);
}
