// Stand-in for the server API (Bukkit): only the members that the plugin calls, written from its calls.
package org.bukkit.event.inventory;

public enum ClickType {
    LEFT, RIGHT, SHIFT_LEFT, SHIFT_RIGHT, DOUBLE_CLICK, NUMBER_KEY, SWAP_OFFHAND, DROP, CONTROL_DROP
}
