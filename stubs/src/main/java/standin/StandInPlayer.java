// Stand-in for the server: a player who is online or not, sees chat, titles and action bars, holds an
// inventory and a cursor, opens menus and looks at a block.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.util.Vector;

/**
 * Acts as an online or offline player whose chat, titles and action bars are printed and recorded,
 * with an inventory, a cursor and an open menu.
 */
public final class StandInPlayer implements Player {
    private final StandInServer server;
    private final String name;
    private final UUID id;
    private final StandInInventory inventory;
    private final StandInInventory crafting = new StandInInventory(null, 5, "Crafting");
    private final List<String> seen = Collections.synchronizedList(new ArrayList<>());
    volatile boolean online;
    boolean op;
    boolean played;
    Block target;
    private Inventory top;
    private ItemStack cursor;

    StandInPlayer(StandInServer server, String name) {
        this.server = server;
        this.name = name;
        this.id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        // Has 36 slots only, without the armour and off-hand slots of a real player inventory.
        this.inventory = new StandInInventory(this, 36, name);
    }

    /** Everything the player saw, a line each, such as "chat: ...", "title: ... | ..." or "sound: ...". */
    public List<String> seen() {
        return seen;
    }

    private void show(String kind, String text) {
        String line = kind + ": " + StandInServer.strip(text);
        seen.add(line);
        server.print(name + " | " + line);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public boolean hasPlayedBefore() {
        return played;
    }

    /** Operators have every permission. */
    @Override
    public boolean hasPermission(String permission) {
        // Ignores permission defaults and attachments, so non-operators have no permission at all.
        return op;
    }

    @Override
    public void sendMessage(String message) {
        show("chat", message);
    }

    @Override
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        show("title", title + " | " + subtitle);
    }

    @Override
    public Spigot spigot() {
        return new Spigot() {
            @Override
            public void sendMessage(ChatMessageType position, BaseComponent... components) {
                show(position == ChatMessageType.ACTION_BAR ? "actionbar" : "chat", BaseComponent.toLegacyText(components));
            }
        };
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        seen.add("sound: " + sound);
    }

    @Override
    public Location getLocation() {
        return new Location(server.world, 0.5, 64, 0.5, 0f, 0f);
    }

    @Override
    public World getWorld() {
        return server.world;
    }

    @Override
    public void setVelocity(Vector velocity) {
        show("pushed", velocity.toString());
    }

    @Override
    public Block getTargetBlockExact(int maxDistance) {
        // Ignores the distance and gives the block last set by look, or null before any look.
        return target;
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public InventoryView openInventory(Inventory menu) {
        closeInventory();
        top = menu;
        show("menu", ((StandInInventory) menu).getTitle());
        return getOpenInventory();
    }

    /** Fires the close event of an open menu, then puts the cursor item back into the inventory. */
    @Override
    public void closeInventory() {
        Inventory closing = top;
        if (closing == null) return;
        server.callEvent(new InventoryCloseEvent(getOpenInventory()));
        if (top == closing) top = null;
        // Whatever addItem returns as not fitting is lost here, whereas a real server drops it at
        // the player.
        if (cursor != null) inventory.addItem(cursor);
        cursor = null;
    }

    /** The open menu on top of the inventory; without one, the player's own crafting grid. */
    @Override
    public InventoryView getOpenInventory() {
        return new View(top != null ? top : crafting);
    }

    private final class View implements InventoryView {
        private final Inventory topInventory;

        View(Inventory topInventory) {
            this.topInventory = topInventory;
        }

        @Override
        public Inventory getTopInventory() {
            return topInventory;
        }

        @Override
        public Inventory getBottomInventory() {
            return inventory;
        }

        @Override
        public HumanEntity getPlayer() {
            return StandInPlayer.this;
        }

        @Override
        public ItemStack getCursor() {
            return cursor;
        }

        @Override
        public void setCursor(ItemStack item) {
            cursor = item;
        }
    }
}
