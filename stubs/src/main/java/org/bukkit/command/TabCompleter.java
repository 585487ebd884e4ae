// Stand-in for the server API (Bukkit): only the members that the plugin calls, written from its calls.
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {
    List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args);
}
