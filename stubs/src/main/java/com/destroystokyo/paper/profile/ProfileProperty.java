// Stand-in for the Paper API: only the members the plugin calls.
package com.destroystokyo.paper.profile;

import java.util.Objects;

public final class ProfileProperty {
    private final String name;
    private final String value;

    public ProfileProperty(String name, String value) {
        this.name = Objects.requireNonNull(name, "name");
        this.value = Objects.requireNonNull(value, "value");
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        // Paper's class also holds an optional signature and compares it; this stub has none.
        return o instanceof ProfileProperty p && name.equals(p.name) && value.equals(p.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, value);
    }
}
