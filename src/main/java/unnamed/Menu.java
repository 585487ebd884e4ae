/*
 * Base for the plugin's chest menus. Each menu is the holder of its own inventory, so the menu can
 * be found from an open inventory and handed its click, drag and close events. Items placed
 * through tagItem carry a marker in their persistent data. setSlot registers per-slot click
 * handlers, and the default onClick runs them only for clicks in the menu's own inventory.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.byebye.donutCrates.DonutCrates;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public abstract class Menu implements InventoryHolder {

    /**
     * Created on the first tag and shared by all menus.
     */
    private static NamespacedKey menuKey;

    protected final Inventory inventory;
    /**
     * Handlers keyed by slot in this menu's own inventory.
     */
    private final Map<Integer, Consumer<InventoryClickEvent>> slotActions = new HashMap<>();
    private Consumer<InventoryClickEvent> fallbackAction = null;

    public Menu(String title, int size) {
        this.inventory = Bukkit.createInventory(this, size, title);
    }

    public void setSlot(int slot, ItemStack item, Consumer<InventoryClickEvent> action) {
        inventory.setItem(slot, tagItem(item));
        // A null action clears any earlier handler, so reusing a slot for a plain item leaves no
        // stale action.
        if (action != null) {
            slotActions.put(slot, action);
        } else {
            slotActions.remove(slot);
        }
    }

    // Returns a copy of the item marked as a menu item in its persistent data
    protected static ItemStack tagItem(ItemStack item) {
        // Null and air are returned as they are, since they carry no meta to tag.
        if (item == null || item.getType().isAir()) {
            return item;
        }
        // Works on a clone, so a shared template such as a filler stack passed in is never
        // changed.
        ItemStack copy = item.clone();
        ItemMeta meta = copy.getItemMeta();
        if (meta == null) {
            return copy;
        }
        if (menuKey == null) {
            menuKey = NamespacedKey.fromString("donutcrates:menu");
        }
        meta.getPersistentDataContainer().set(menuKey, PersistentDataType.BYTE, (byte) 1);
        copy.setItemMeta(meta);
        return copy;
    }

    public void onClick(InventoryClickEvent event) {
        // Cancelled first, so menu items cannot be taken out.
        event.setCancelled(true);
        if (event.getClickedInventory() == null) {
            return;
        }
        Player player = (Player) event.getWhoClicked();
        if (DonutCrates.getInstance().getLicenseManager().isLocked()) {
            DonutCrates.getInstance().getLicenseManager().sendLockMessage(player);
            // The close runs in a scheduler task one tick later instead of inside the click event.
            Bukkit.getScheduler().runTask(DonutCrates.getInstance(), (Runnable) player::closeInventory);
            return;
        }
        Consumer<InventoryClickEvent> action = slotActions.get(event.getSlot());
        // Slot numbers from the player's inventory reuse the same indices, so handlers run only
        // when the click is in this menu's inventory.
        if (action != null && event.getClickedInventory().equals(inventory)) {
            // The click sound plays only for players who have sounds enabled.
            if (SoundPreference.soundsEnabled(player)) {
                SoundLookup.playSound(player, DonutCrates.getInstance().getConfig().getString("sounds.menu-click", "UI_BUTTON_CLICK"), 0.5f, 1f);
            }
            action.accept(event);
        } else if (fallbackAction != null) {
            fallbackAction.accept(event);
        }
    }

    /**
     * Drags and closes are ignored unless a subclass overrides them.
     */
    public void onDrag(InventoryDragEvent event) {
    }

    public void onClose(InventoryCloseEvent event) {
    }

    public void open(Player player) {
        player.openInventory(inventory);
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }
}
