// Stand-in for the server API (Bukkit): only the members that the plugin calls, written from its calls.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR(0), STONE(64), DIRT(64), CHEST(64), DIAMOND(64), EMERALD(64), GOLD_INGOT(64), IRON_INGOT(64), NETHER_STAR(64),
    DIAMOND_SWORD(1), ENCHANTED_BOOK(1), PLAYER_HEAD(64), ARROW(64), BOOK(64), HOPPER(64), TRIPWIRE_HOOK(64),
    BLACK_STAINED_GLASS_PANE(64), GRAY_STAINED_GLASS_PANE(64);

    private final int maxStackSize;

    Material(int maxStackSize) {
        this.maxStackSize = maxStackSize;
    }

    public boolean isAir() {
        return this == AIR;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    public static Material matchMaterial(String name) {
        try {
            // Unlike Bukkit, which also drops every other non-word character, this stub keeps
            // hyphens and the like, so "diamond-sword" gives null here.
            return valueOf(name.trim().toUpperCase(Locale.ROOT).replace("MINECRAFT:", "").replace(' ', '_'));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
