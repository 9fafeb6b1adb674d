// Stand-in for the Paper API: only the members the plugin calls.
package org.bukkit.inventory.meta;

import org.bukkit.potion.PotionType;

public interface PotionMeta extends ItemMeta {
    void setBasePotionType(PotionType type);

    PotionType getBasePotionType();
}
