// Stand-in for the server API (Bukkit): only the members that the plugin calls, written from its calls.
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
