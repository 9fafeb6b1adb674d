// Stand-in for the Paper API: only the members the plugin calls.
package org.bukkit.util;

public interface OldEnum<T extends OldEnum<T>> {
    String name();
}
