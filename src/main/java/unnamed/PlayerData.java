/*
 * Holds one player's key counts, pending rewards and queued items, and converts them to and from
 * YAML text. load builds an instance from a parsed file, and toYaml writes the same three sections
 * back. The key helpers store only positive counts, so a count that reaches zero disappears from
 * both memory and file. The pending map and queued list are returned as the live collections, so
 * callers change them in place.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;

/**
 * Per-player state: key counts per crate id, pending rewards by their id in insertion order, and
 * queued item stacks.
 */
public final class PlayerData {

    private final UUID uuid;
    /**
     * Only positive counts are stored; a crate with no entry counts as 0.
     */
    private final Map<String, Integer> keys = new HashMap<>();
    /**
     * Linked map, so pending rewards load and save in the file's order.
     */
    private final Map<String, PendingReward> pending = new LinkedHashMap<>();
    private final List<ItemStack> queued = new ArrayList<>();

    public PlayerData(UUID uuid) {
        this.uuid = uuid;
    }

    public static PlayerData load(UUID uuid, YamlConfiguration yaml) {
        PlayerData data = new PlayerData(uuid);
        ConfigurationSection keysSection = yaml.getConfigurationSection("keys");
        if (keysSection != null) {
            for (String crateId : keysSection.getKeys(false)) {
                int amount = keysSection.getInt(crateId);
                // Zero and negative counts in the file are dropped.
                if (amount > 0) {
                    data.keys.put(crateId, amount);
                }
            }
        }
        ConfigurationSection pendingSection = yaml.getConfigurationSection("pending");
        if (pendingSection != null) {
            for (String pendingId : pendingSection.getKeys(false)) {
                ConfigurationSection section = pendingSection.getConfigurationSection(pendingId);
                if (section != null) {
                    // Entries that are not sections are skipped.
                    data.pending.put(pendingId, PendingReward.load(pendingId, section));
                }
            }
        }
        List<?> queuedList = yaml.getList("queued");
        if (queuedList != null) {
            for (Object entry : queuedList) {
                // Only deserialized item stacks are kept; other entries and air stacks are
                // dropped.
                if (entry instanceof ItemStack item && !item.getType().isAir()) {
                    data.queued.add(item);
                }
            }
        }
        return data;
    }

    public String toYaml() {
        YamlConfiguration yaml = new YamlConfiguration();
        for (Map.Entry<String, Integer> entry : keys.entrySet()) {
            if (entry.getValue() > 0) {
                yaml.set("keys." + entry.getKey(), entry.getValue());
            }
        }
        for (PendingReward reward : pending.values()) {
            // Each pending reward is saved in its own section under its id.
            reward.save(yaml.createSection("pending." + reward.getId()));
        }
        // An empty queue leaves the key out, which load reads back as an empty list.
        if (!queued.isEmpty()) {
            yaml.set("queued", new ArrayList<>(queued));
        }
        return yaml.saveToString();
    }

    public UUID getUuid() {
        return uuid;
    }

    public int getAmount(String crateId) {
        return keys.getOrDefault(crateId, 0);
    }

    // Clamps the new amount to [0, Integer.MAX_VALUE]; a zero amount removes the entry
    public void addAmount(String crateId, int amount) {
        // Uses long arithmetic so the sum cannot wrap; e.g. 2,000,000,000 + 500,000,000 gives
        // 2,147,483,647, and a negative amount larger than the count gives 0.
        int updated = (int) Math.max(0L, Math.min(Integer.MAX_VALUE, (long) getAmount(crateId) + amount));
        if (updated == 0) {
            keys.remove(crateId);
        } else {
            keys.put(crateId, updated);
        }
    }

    /**
     * All or nothing: returns false with no change when the amount is not positive or exceeds the
     * count; e.g. with 3 keys, taking 3 removes the entry and taking 4 fails.
     */
    public boolean takeAmount(String crateId, int amount) {
        int current = getAmount(crateId);
        if (amount <= 0 || current < amount) {
            return false;
        }
        if (current == amount) {
            keys.remove(crateId);
        } else {
            keys.put(crateId, current - amount);
        }
        return true;
    }

    public Map<String, PendingReward> getPending() {
        return pending;
    }

    public List<ItemStack> getQueued() {
        return queued;
    }
}
