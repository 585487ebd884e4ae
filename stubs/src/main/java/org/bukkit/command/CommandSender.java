// Stand-in for the server API (Bukkit): only the members that the plugin calls, written from its calls.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    String getName();

    boolean hasPermission(String permission);
}
