// Stand-in for the server API (Bukkit): only the members that the plugin calls, written from its calls.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    String getName();

    UUID getUniqueId();

    boolean isOnline();

    boolean hasPlayedBefore();
}
