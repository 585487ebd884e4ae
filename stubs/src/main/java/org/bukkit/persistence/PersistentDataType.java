// Stand-in for the server API (Bukkit): only the members that the plugin calls, written from its calls.
package org.bukkit.persistence;

public interface PersistentDataType<P, C> {
    PersistentDataType<Byte, Byte> BYTE = stored -> ((Number) stored).byteValue();
    PersistentDataType<String, String> STRING = Object::toString;

    /** Stand-in only: the value as it was stored (or read back from YAML), in this type. */
    C fromStored(Object stored);
}
