// Stand-in for the server API (Bukkit): only the members that the plugin calls, written from its calls.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import standin.StandInItemMeta;

public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private StandInItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getMaxStackSize() {
        return type.getMaxStackSize();
    }

    /** A copy of the meta; null for air. */
    public ItemMeta getItemMeta() {
        if (type.isAir()) return null;
        return meta != null ? meta.clone() : StandInItemMeta.forType(type);
    }

    /**
     * This stub always returns true, while Bukkit returns false and keeps the old meta when the
     * meta does not suit the type.
     */
    public boolean setItemMeta(ItemMeta itemMeta) {
        meta = itemMeta == null ? null : (StandInItemMeta) itemMeta.clone();
        return true;
    }

    /** Same type and meta; the amount may differ. */
    public boolean isSimilar(ItemStack other) {
        return other != null && type == other.type && metaData().equals(other.metaData());
    }

    private Map<String, Object> metaData() {
        return meta == null ? Map.of() : meta.data();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ItemStack item && isSimilar(item) && amount == item.amount;
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount, metaData());
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.meta = meta == null ? null : meta.clone();
        return copy;
    }

    /**
     * Bukkit also writes a data version under "v", leaves out the amount when it is 1 and stores
     * the meta as a serialized meta object, not a plain map.
     */
    public Map<String, Object> serialize() {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("type", type.name());
        result.put("amount", amount);
        if (!metaData().isEmpty()) result.put("meta", StandInItemMeta.deepCopy(metaData()));
        return result;
    }

    @SuppressWarnings("unchecked")
    public static ItemStack deserialize(Map<String, Object> args) {
        ItemStack item = new ItemStack(Material.valueOf((String) args.get("type")), ((Number) args.getOrDefault("amount", 1)).intValue());
        if (args.get("meta") instanceof Map<?, ?> data) {
            item.meta = StandInItemMeta.forType(item.type);
            item.meta.data().putAll((Map<String, Object>) StandInItemMeta.deepCopy(data));
        }
        return item;
    }

    @Override
    public String toString() {
        return "ItemStack{" + type + " x " + amount + (meta == null ? "" : ", " + meta.data()) + "}";
    }
}
