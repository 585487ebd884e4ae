// Stand-in for the server API (Bukkit): only the members that the plugin calls, written from its calls.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.scheduler.BukkitScheduler;
import standin.StandInServer;

/** Hands every call on to the server that runs now. */
public final class Bukkit {
    private static StandInServer server;

    private Bukkit() {
    }

    public static void setServer(StandInServer running) {
        // Replaces any earlier server, unlike Bukkit, which throws when a server is already set.
        server = running;
    }

    public static BukkitScheduler getScheduler() {
        return server;
    }

    public static PluginManager getPluginManager() {
        return server;
    }

    public static ConsoleCommandSender getConsoleSender() {
        return server;
    }

    public static Player getPlayer(UUID id) {
        return server.getPlayer(id);
    }

    public static Player getPlayerExact(String name) {
        return server.getPlayerExact(name);
    }

    public static OfflinePlayer getOfflinePlayer(String name) {
        return server.getOfflinePlayer(name);
    }

    public static Collection<? extends Player> getOnlinePlayers() {
        return server.getOnlinePlayers();
    }

    public static boolean dispatchCommand(CommandSender sender, String commandLine) {
        return server.dispatchCommand(sender, commandLine);
    }

    public static int broadcastMessage(String message) {
        return server.broadcastMessage(message);
    }

    public static Inventory createInventory(InventoryHolder owner, int size, String title) {
        return new standin.StandInInventory(owner, size, title);
    }

    public static PlayerProfile createPlayerProfile(UUID uniqueId) {
        // This stub ignores uniqueId, unlike Bukkit, whose profile carries the given id.
        return server.createPlayerProfile();
    }
}
