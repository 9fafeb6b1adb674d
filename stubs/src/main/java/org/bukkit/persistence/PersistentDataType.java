// Stand-in for the Paper API: only the members the plugin calls.
package org.bukkit.persistence;

public interface PersistentDataType<P, C> {
    PersistentDataType<Byte, Byte> BYTE = new PrimitivePersistentDataType<>(Byte.class);
    PersistentDataType<String, String> STRING = new PrimitivePersistentDataType<>(String.class);

    /**
     * This holds only the class, without the toPrimitive and fromPrimitive conversions that
     * Bukkit's type provides.
     */
    class PrimitivePersistentDataType<P> implements PersistentDataType<P, P> {
        private final Class<P> type;

        PrimitivePersistentDataType(Class<P> type) {
            this.type = type;
        }

        public Class<P> getComplexType() {
            return type;
        }
    }
}
