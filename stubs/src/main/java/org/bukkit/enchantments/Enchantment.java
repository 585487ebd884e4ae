// Stand-in for the server API (Bukkit): only the members that the plugin calls, written from its calls.
package org.bukkit.enchantments;

import java.util.List;

import org.bukkit.NamespacedKey;

public class Enchantment {
    public static final Enchantment UNBREAKING = new Enchantment("unbreaking");
    public static final Enchantment SHARPNESS = new Enchantment("sharpness");
    public static final Enchantment EFFICIENCY = new Enchantment("efficiency");
    public static final Enchantment FORTUNE = new Enchantment("fortune");
    public static final Enchantment MENDING = new Enchantment("mending");
    /**
     * Only these five are known, so getByKey and getByName give null for every other enchantment,
     * such as silk_touch, which Bukkit resolves.
     */
    private static final List<Enchantment> ALL = List.of(UNBREAKING, SHARPNESS, EFFICIENCY, FORTUNE, MENDING);

    private final NamespacedKey key;

    protected Enchantment(String key) {
        this.key = NamespacedKey.fromString(key);
    }

    public NamespacedKey getKey() {
        return key;
    }

    public static Enchantment getByKey(NamespacedKey key) {
        for (Enchantment enchantment : ALL) {
            if (enchantment.key.equals(key)) return enchantment;
        }
        return null;
    }

    public static Enchantment getByName(String name) {
        for (Enchantment enchantment : ALL) {
            if (enchantment.key.getKey().equalsIgnoreCase(name)) return enchantment;
        }
        return null;
    }
}
