// Stand-in server: an attribute value with a base and modifiers kept by key.
package standin;

import java.util.LinkedHashMap;
import java.util.Map;
import net.kyori.adventure.key.Key;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.AttributeModifier;

public class AttributeImpl implements AttributeInstance {
    private final Map<Key, AttributeModifier> modifiers = new LinkedHashMap<>();
    private double base;

    public AttributeImpl(double base) {
        this.base = base;
    }


    @Override
    public AttributeModifier getModifier(Key key) { return modifiers.get(key); }

    @Override
    public void removeModifier(Key key) { modifiers.remove(key); }

    @Override
    public void addTransientModifier(AttributeModifier modifier) {
        if (modifiers.containsKey(modifier.getKey()))
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        modifiers.put(modifier.getKey(), modifier);
    }

    @Override
    public double getValue() {
        double add = 0, scalar = 0, mult = 1;
        for (AttributeModifier m : modifiers.values()) {
            switch (m.getOperation()) {
                case ADD_NUMBER -> add += m.getAmount();
                case ADD_SCALAR -> scalar += m.getAmount();
                case MULTIPLY_SCALAR_1 -> mult *= 1 + m.getAmount();
            }
        }
        // The modifiers combine in the game's order, but the result is not clamped to the
        // attribute's allowed range as the server does.
        return (base + add) * (1 + scalar) * mult;
    }
}
