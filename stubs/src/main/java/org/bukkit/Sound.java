// Stand-in for the server API (Bukkit): only the members that the plugin calls, written from its calls.
package org.bukkit;

public enum Sound {
    UI_BUTTON_CLICK, ENTITY_VILLAGER_NO, ENTITY_PLAYER_LEVELUP, BLOCK_NOTE_BLOCK_HAT, BLOCK_NOTE_BLOCK_PLING
}
