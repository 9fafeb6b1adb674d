// Stand-in for the Paper API: only the members the plugin calls.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Paths resolve only against this tree and the default passed in, while Paper's sections also fall
 * back to the root configuration's defaults, which this stub never holds.
 */
public class MemorySection implements ConfigurationSection {
    private final Map<String, Object> map = new LinkedHashMap<>();

    protected MemorySection() {
    }

    protected MemorySection(Map<?, ?> values) {
        values.forEach((k, v) -> map.put(String.valueOf(k), wrap(v)));
    }

    private static Object wrap(Object value) {
        return value instanceof Map<?, ?> m ? new MemorySection(m) : value;
    }

    private Object find(String path) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            return map.get(path);
        }
        Object child = map.get(path.substring(0, dot));
        return child instanceof MemorySection s ? s.find(path.substring(dot + 1)) : null;
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        map.forEach((k, v) -> {
            keys.add(k);
            if (deep && v instanceof MemorySection s) {
                s.getKeys(true).forEach(sub -> keys.add(k + "." + sub));
            }
        });
        return keys;
    }

    @Override
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            if (value == null) {
                map.remove(path);
            } else {
                map.put(path, wrap(value));
            }
            return;
        }
        String head = path.substring(0, dot);
        if (!(map.get(head) instanceof MemorySection)) {
            if (value == null) {
                return;
            }
            map.put(head, new MemorySection());
        }
        ((MemorySection) map.get(head)).set(path.substring(dot + 1), value);
    }

    @Override
    public String getString(String path, String def) {
        Object v = find(path);
        // A list or section at the path gives def here, whereas Paper returns the toString of any
        // non-null value.
        return v instanceof String || v instanceof Number || v instanceof Boolean ? v.toString() : def;
    }

    @Override
    public int getInt(String path) {
        return getInt(path, 0);
    }

    @Override
    public int getInt(String path, int def) {
        return find(path) instanceof Number n ? n.intValue() : def;
    }

    @Override
    public boolean getBoolean(String path, boolean def) {
        return find(path) instanceof Boolean b ? b : def;
    }

    @Override
    public double getDouble(String path, double def) {
        return find(path) instanceof Number n ? n.doubleValue() : def;
    }

    @Override
    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        if (find(path) instanceof List<?> list) {
            for (Object o : list) {
                if (o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character) {
                    out.add(String.valueOf(o));
                }
            }
        }
        return out;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        return find(path) instanceof MemorySection s ? s : null;
    }
}
