// Stand-in for the server API (Bukkit): only the members that the plugin calls, written from its calls.
package org.bukkit.event.inventory;

public enum InventoryAction {
    PICKUP_ALL, MOVE_TO_OTHER_INVENTORY, COLLECT_TO_CURSOR, HOTBAR_SWAP, DROP_ONE_SLOT
}
