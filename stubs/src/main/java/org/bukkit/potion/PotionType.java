// Stand-in for the Paper API: only the members the plugin calls.
package org.bukkit.potion;

public enum PotionType {
    HARMING, POISON, SLOWNESS, WEAKNESS
}
