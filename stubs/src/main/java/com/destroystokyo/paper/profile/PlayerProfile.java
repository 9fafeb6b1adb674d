// Stand-in for the Paper API: only the members the plugin calls.
package com.destroystokyo.paper.profile;

import java.util.Set;

public interface PlayerProfile {
    Set<ProfileProperty> getProperties();

    void setProperty(ProfileProperty property);
}
