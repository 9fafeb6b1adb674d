// Stand-in for the Paper API: only the members the plugin calls.
package org.bukkit.attribute;

import org.bukkit.util.OldEnum;

public interface Attribute extends OldEnum<Attribute> {
    Attribute MAX_HEALTH = () -> "MAX_HEALTH";
    Attribute SCALE = () -> "SCALE";
    Attribute FALL_DAMAGE_MULTIPLIER = () -> "FALL_DAMAGE_MULTIPLIER";
    Attribute KNOCKBACK_RESISTANCE = () -> "KNOCKBACK_RESISTANCE";
    Attribute STEP_HEIGHT = () -> "STEP_HEIGHT";
}
