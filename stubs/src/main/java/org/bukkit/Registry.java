// Stand-in for the server API (Bukkit): only the members that the plugin calls, written from its calls.
package org.bukkit;

import org.bukkit.enchantments.Enchantment;

public interface Registry<T> {
    Registry<Enchantment> ENCHANTMENT = Enchantment::getByKey;

    T get(NamespacedKey key);
}
