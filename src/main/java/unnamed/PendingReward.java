package unnamed;

import java.util.List;
import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;

/** A rolled reward kept in the player's data until it is delivered. */
public final class PendingReward {

    private final String id;
    private final ItemStack item;
    private final List<String> commands;
    private final String crateName;
    private final String crateDisplayName;
    private final String rewardName;
    private final boolean broadcast;

    private PendingReward(String id, ItemStack item, List<String> commands, String crateName, String crateDisplayName,
                          String rewardName, boolean broadcast) {
        this.id = id;
        this.item = item;
        this.commands = commands;
        this.crateName = crateName;
        this.crateDisplayName = crateDisplayName;
        this.rewardName = rewardName;
        this.broadcast = broadcast;
    }

    /** A copy of what the reward gives, under an id of its own. */
    public static PendingReward create(Crate crate, Reward reward) {
        ItemStack item = reward.isGiveItem() && reward.getItem() != null ? reward.getItem().clone() : null;
        return new PendingReward(UUID.randomUUID().toString(), item, List.copyOf(reward.getCommands()),
                crate.getId(), crate.getDisplayName(), reward.getDisplayName(), reward.isBroadcast());
    }

    public static PendingReward load(String id, ConfigurationSection section) {
        String crateName = section.getString("crate", "");
        return new PendingReward(id, section.getItemStack("item"), section.getStringList("commands"), crateName,
                section.getString("crate-display-name", crateName), section.getString("reward-name", ""),
                section.getBoolean("broadcast", false));
    }

    public void save(ConfigurationSection section) {
        section.set("item", item);
        section.set("commands", commands);
        section.set("crate", crateName);
        section.set("crate-display-name", crateDisplayName);
        section.set("reward-name", rewardName);
        section.set("broadcast", broadcast);
    }

    public String getId() {
        return id;
    }

    /** Null when the reward gives no item. */
    public ItemStack getItem() {
        return item;
    }

    public List<String> getCommands() {
        return commands;
    }

    public String getCrateName() {
        return crateName;
    }

    public String getCrateDisplayName() {
        return crateDisplayName;
    }

    public String getRewardName() {
        return rewardName;
    }

    public boolean isBroadcast() {
        return broadcast;
    }
}
