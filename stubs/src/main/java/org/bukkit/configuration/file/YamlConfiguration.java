// Stand-in for the Paper API: only the members the plugin calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    public YamlConfiguration() {
    }

    private YamlConfiguration(Map<?, ?> values) {
        super(values);
    }

    public static YamlConfiguration loadConfiguration(File file) {
        if (!file.isFile()) {
            return new YamlConfiguration();
        }
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return load(reader, file.toString());
        } catch (IOException e) {
            // Load failures go to standard error in this stub, whereas Paper reports them through
            // the server's logger.
            System.err.println("[WARN] Cannot load " + file + ": " + e);
            return new YamlConfiguration();
        }
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        return load(reader, "reader");
    }

    private static YamlConfiguration load(Reader reader, String source) {
        try {
            Object root = new Yaml().load(reader);
            if (root == null) {
                return new YamlConfiguration();
            }
            if (root instanceof Map<?, ?> map) {
                return new YamlConfiguration(map);
            }
            System.err.println("[WARN] Cannot load configuration from " + source + ": top level is not a Map");
        } catch (RuntimeException e) {
            System.err.println("[WARN] Cannot load configuration from " + source + ": " + e.getMessage());
        }
        return new YamlConfiguration();
    }
}
