package unnamed;

import net.byebye.donutCrates.DonutCrates;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/** Physical keys: items built from config's key section and marked with their crate's id. */
public final class KeyManager {

    private static final NamespacedKey crateKey = NamespacedKey.fromString("donutcrates:key");

    private final DonutCrates plugin;

    public KeyManager(DonutCrates plugin) {
        this.plugin = plugin;
    }

    /** The crate's key item; %crate% in its name and lore is the crate's display name. */
    public ItemStack createKey(Crate crate, int amount) {
        ItemStack key = ItemBuilder.fromConfig(plugin.getConfig().getConfigurationSection("key")).build();
        CratePreviewMenu.withPlaceholders(key, "crate", TextFormat.colorize(crate.getDisplayName()));
        ItemMeta meta = key.getItemMeta();
        meta.getPersistentDataContainer().set(crateKey, PersistentDataType.STRING, crate.getId());
        key.setItemMeta(meta);
        key.setAmount(amount);
        return key;
    }

    /** Only the mark counts: a look-alike without it, or another crate's key, is not this crate's key. */
    private static boolean isKey(ItemStack item, Crate crate) {
        ItemMeta meta = item == null ? null : item.getItemMeta();
        return meta != null && crate.getId().equals(meta.getPersistentDataContainer().get(crateKey, PersistentDataType.STRING));
    }

    public int countKeys(Inventory inventory, Crate crate) {
        int count = 0;
        for (ItemStack item : inventory.getContents()) {
            if (isKey(item, crate)) {
                count += item.getAmount();
            }
        }
        return count;
    }

    /** Takes up to {@code amount} keys; returns how many it took. */
    public int takeKeys(Inventory inventory, Crate crate, int amount) {
        int taken = 0;
        ItemStack[] contents = inventory.getContents();
        for (int slot = 0; slot < contents.length && taken < amount; slot++) {
            ItemStack item = contents[slot];
            if (!isKey(item, crate)) {
                continue;
            }
            int take = Math.min(amount - taken, item.getAmount());
            taken += take;
            if (take == item.getAmount()) {
                inventory.setItem(slot, null);
            } else {
                item.setAmount(item.getAmount() - take);
                inventory.setItem(slot, item);
            }
        }
        return taken;
    }
}
