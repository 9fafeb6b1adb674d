// Stand-in for the Paper API: only the members the plugin calls.
package org.bukkit.attribute;

import net.kyori.adventure.key.Key;

public interface AttributeInstance {
    AttributeModifier getModifier(Key key);
    void removeModifier(Key key);
    void addTransientModifier(AttributeModifier modifier);
    double getValue();
}
