// Stand-in for the server API (Bukkit): only the members that the plugin calls, written from its calls.
package org.bukkit.inventory;

import java.util.HashMap;

public interface Inventory {
    int getSize();

    ItemStack getItem(int index);

    void setItem(int index, ItemStack item);

    /** Stacks onto similar stacks up to the stack size, then into empty slots; returns what did not fit, by argument index. */
    HashMap<Integer, ItemStack> addItem(ItemStack... items);

    ItemStack[] getContents();

    void clear();

    InventoryHolder getHolder();
}
