// Stand-in for the server API (Bukkit): only the members that the plugin calls, written from its calls.
package org.bukkit.entity;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.util.Vector;

public interface Player extends HumanEntity, OfflinePlayer, CommandSender {
    @Override
    String getName();

    Location getLocation();

    World getWorld();

    void setVelocity(Vector velocity);

    void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut);

    Block getTargetBlockExact(int maxDistance);

    InventoryView openInventory(Inventory inventory);

    void closeInventory();

    InventoryView getOpenInventory();

    void playSound(Location location, Sound sound, float volume, float pitch);

    Spigot spigot();

    class Spigot {
        /**
         * This stub always throws, while Spigot sends the components to the player at the given
         * chat position.
         */
        public void sendMessage(ChatMessageType position, BaseComponent... components) {
            throw new UnsupportedOperationException();
        }
    }
}
