// Stand-in for the Paper API: only the members the plugin calls.
package org.bukkit.configuration.file;

import java.util.Map;
import org.bukkit.configuration.MemorySection;

public abstract class FileConfiguration extends MemorySection {
    protected FileConfiguration() {
    }

    protected FileConfiguration(Map<?, ?> values) {
        super(values);
    }
}
