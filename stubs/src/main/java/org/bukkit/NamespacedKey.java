// Stand-in for the server API (Bukkit): only the members that the plugin calls, written from its calls.
package org.bukkit;

import java.util.Locale;
import java.util.Objects;

public final class NamespacedKey {
    private final String namespace;
    private final String key;

    public NamespacedKey(String namespace, String key) {
        this.namespace = namespace;
        this.key = key;
    }

    /** "namespace:key" or "key" (namespace minecraft); null when it holds other characters than a-z, 0-9, . _ - and / in the key. */
    public static NamespacedKey fromString(String text) {
        int colon = text.indexOf(':');
        String namespace = colon < 0 ? "minecraft" : text.substring(0, colon);
        String key = text.substring(colon + 1);
        if (namespace.isEmpty() || key.isEmpty() || !namespace.matches("[a-z0-9._-]+") || !key.matches("[a-z0-9._/-]+")) {
            return null;
        }
        return new NamespacedKey(namespace.toLowerCase(Locale.ROOT), key);
    }

    public String getNamespace() {
        return namespace;
    }

    public String getKey() {
        return key;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof NamespacedKey k && k.namespace.equals(namespace) && k.key.equals(key);
    }

    @Override
    public int hashCode() {
        return Objects.hash(namespace, key);
    }

    @Override
    public String toString() {
        return namespace + ":" + key;
    }
}
