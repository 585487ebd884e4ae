// Stand-in for the server API (Bukkit): only the members that the plugin calls, written from its calls.
package org.bukkit.event.player;

import java.util.UUID;

import org.bukkit.event.Event;

/** Called on a login thread of its own, before the player joins. */
public class AsyncPlayerPreLoginEvent extends Event {
    public enum Result { ALLOWED }

    private final String name;
    private final UUID uniqueId;

    public AsyncPlayerPreLoginEvent(String name, UUID uniqueId) {
        this.name = name;
        this.uniqueId = uniqueId;
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public Result getLoginResult() {
        return Result.ALLOWED;
    }
}
