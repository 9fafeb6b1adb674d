// Stand-in for the Paper API: only the members the plugin calls.
package org.bukkit.attribute;

import org.bukkit.NamespacedKey;

/**
 * Bukkit's class compares modifiers by value, but this stub keeps identity equals and hashCode.
 */
public class AttributeModifier {
    private final NamespacedKey key;
    private final double amount;
    private final Operation operation;

    public AttributeModifier(NamespacedKey key, double amount, Operation operation) {
        this.key = key;
        this.amount = amount;
        this.operation = operation;
    }

    public NamespacedKey getKey() { return key; }
    public double getAmount() { return amount; }
    public Operation getOperation() { return operation; }

    @Override
    public String toString() {
        return "AttributeModifier{" + key + ", " + amount + ", " + operation + "}";
    }

    public enum Operation {
        ADD_NUMBER, ADD_SCALAR, MULTIPLY_SCALAR_1
    }
}
