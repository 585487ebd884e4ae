// Stand-in for the server API (Bukkit): only the members that the plugin calls, written from its calls.
package org.bukkit.event;

/** Handlers run in this order; MONITOR last. */
public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
