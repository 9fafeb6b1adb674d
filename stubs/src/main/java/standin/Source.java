// Stand-in server: a damage source and its builder in one object.
package standin;

import org.bukkit.damage.DamageSource;
import org.bukkit.damage.DamageType;
import org.bukkit.entity.Entity;

public class Source implements DamageSource, DamageSource.Builder {
    private final DamageType type;
    private Entity causing;
    private Entity direct;

    public Source(DamageType type) {
        this.type = type;
    }

    @Override
    public Source withCausingEntity(Entity entity) { causing = entity; return this; }

    @Override
    public Source withDirectEntity(Entity entity) { direct = entity; return this; }

    /**
     * Returns the builder itself, so later with calls still change a source already built; Bukkit
     * builds a separate object.
     */
    @Override
    public DamageSource build() { return this; }

    @Override
    public DamageType getDamageType() { return type; }

    @Override
    public Entity getCausingEntity() { return causing; }

    @Override
    public Entity getDirectEntity() { return direct; }

    @Override
    public String toString() {
        return "DamageSource{" + type.name() + ", causing=" + causing + ", direct=" + direct + "}";
    }
}
