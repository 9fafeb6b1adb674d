// Stand-in server: a player profile holding properties by name.
package standin;

import com.destroystokyo.paper.profile.PlayerProfile;
import com.destroystokyo.paper.profile.ProfileProperty;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class Profile implements PlayerProfile {
    private final UUID id;
    private final Set<ProfileProperty> properties = new LinkedHashSet<>();

    public Profile(UUID id) {
        this.id = id;
    }

    @Override
    public Set<ProfileProperty> getProperties() {
        return properties;
    }

    @Override
    public void setProperty(ProfileProperty property) {
        properties.removeIf(p -> p.getName().equals(property.getName()));
        properties.add(property);
    }
}
