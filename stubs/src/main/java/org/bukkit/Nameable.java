// Stand-in for the Paper API: only the members the plugin calls.
package org.bukkit;

import net.kyori.adventure.text.Component;

public interface Nameable {
    void customName(Component customName);
}
