// Stand-in for the server API (Bukkit): only the members that the plugin calls, written from its calls.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public interface InventoryView {
    Inventory getTopInventory();

    Inventory getBottomInventory();

    HumanEntity getPlayer();

    ItemStack getCursor();

    void setCursor(ItemStack item);
}
