// Stand-in for the server API (Bukkit): only the members that the plugin calls, written from its calls.
package org.bukkit.entity;

import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.PlayerInventory;

public interface HumanEntity extends InventoryHolder {
    @Override
    PlayerInventory getInventory();
}
