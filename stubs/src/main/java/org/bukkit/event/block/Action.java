// Stand-in for the server API (Bukkit): only the members that the plugin calls, written from its calls.
package org.bukkit.event.block;

public enum Action {
    RIGHT_CLICK_BLOCK
}
