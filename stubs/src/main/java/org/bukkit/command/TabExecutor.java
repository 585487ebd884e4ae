// Stand-in for the server API (Bukkit): only the members that the plugin calls, written from its calls.
package org.bukkit.command;

public interface TabExecutor extends TabCompleter, CommandExecutor {
}
