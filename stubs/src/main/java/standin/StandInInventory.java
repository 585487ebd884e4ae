// Stand-in for the server: an inventory of a size, with a holder and a title.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Holds items in a fixed array of slots and serves for menus and player inventories alike. addItem
 * fills similar stacks first, then empty slots, and returns what is left keyed by argument index,
 * as Bukkit does. Unlike a real player inventory, it has no armour or off-hand slots.
 */
public final class StandInInventory implements PlayerInventory {
    private final InventoryHolder holder;
    private final ItemStack[] items;
    private final String title;

    public StandInInventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int getSize() {
        return items.length;
    }

    @Override
    public ItemStack getItem(int index) {
        return items[index];
    }

    @Override
    public void setItem(int index, ItemStack item) {
        items[index] = item == null || item.getType().isAir() ? null : item;
    }

    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... add) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < add.length; i++) {
            ItemStack item = add[i];
            int remaining = item.getAmount();
            int max = item.getMaxStackSize();
            for (int slot = 0; slot < items.length && remaining > 0; slot++) {
                ItemStack stack = items[slot];
                if (stack != null && stack.isSimilar(item) && stack.getAmount() < max) {
                    int moved = Math.min(remaining, max - stack.getAmount());
                    stack.setAmount(stack.getAmount() + moved);
                    remaining -= moved;
                }
            }
            for (int slot = 0; slot < items.length && remaining > 0; slot++) {
                if (items[slot] == null) {
                    items[slot] = item.clone();
                    items[slot].setAmount(Math.min(remaining, max));
                    remaining -= items[slot].getAmount();
                }
            }
            if (remaining > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(remaining);
                left.put(i, rest);
            }
        }
        return left;
    }

    @Override
    public ItemStack[] getContents() {
        return items.clone();
    }

    @Override
    public void clear() {
        Arrays.fill(items, null);
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }

    /** One line a filled slot: its item's type, amount, name and lore. */
    public List<String> describe() {
        List<String> lines = new ArrayList<>();
        for (int slot = 0; slot < items.length; slot++) {
            if (items[slot] != null) lines.add("slot " + slot + ": " + describe(items[slot]));
        }
        return lines;
    }

    static String describe(ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        String text = item.getType() + " x" + item.getAmount();
        if (meta != null && meta.hasDisplayName()) text += " \"" + meta.getDisplayName() + "\"";
        if (meta != null && meta.hasLore()) text += " " + meta.getLore();
        return StandInServer.strip(text);
    }
}
