// Stand-in for the server API (Bukkit): only the members that the plugin calls, written from its calls.
package org.bukkit.inventory.meta;

import java.util.List;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataContainer;

public interface ItemMeta extends Cloneable {
    boolean hasDisplayName();

    String getDisplayName();

    void setDisplayName(String name);

    boolean hasLore();

    List<String> getLore();

    void setLore(List<String> lore);

    void setCustomModelData(Integer data);

    void addItemFlags(ItemFlag... flags);

    boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction);

    PersistentDataContainer getPersistentDataContainer();

    ItemMeta clone();
}
