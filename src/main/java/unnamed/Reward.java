package unnamed;

import java.util.List;
import java.util.Locale;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/** A reward of a crate: the item that it gives, its chance weight, its broadcast and the commands that it runs. */
public final class Reward {

    private final String id;
    private ItemStack item;
    private double weight;
    private boolean broadcast;
    private final boolean giveItem;
    private final List<String> commands;
    private final String name;

    /**
     * @param giveItem false for a reward that only runs its commands; its item is only shown
     * @param name what messages show; null shows the item
     */
    public Reward(String id, ItemStack item, double weight, boolean broadcast, boolean giveItem, List<String> commands, String name) {
        this.id = id;
        this.item = item;
        this.weight = weight;
        this.broadcast = broadcast;
        this.giveItem = giveItem;
        this.commands = commands;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack item) {
        this.item = item.clone();
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public boolean isBroadcast() {
        return broadcast;
    }

    public void setBroadcast(boolean broadcast) {
        this.broadcast = broadcast;
    }

    public boolean isGiveItem() {
        return giveItem;
    }

    public List<String> getCommands() {
        return commands;
    }

    /** The name as the crate file sets it, or null. */
    public String getName() {
        return name;
    }

    /** What messages show: the name where it is set, else the item. */
    public String getDisplayName() {
        return name != null ? name : describeItem(item);
    }

    /** The item's name for messages, such as "&e2x Diamond Sword" or its display name. */
    public static String describeItem(ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        String name;
        if (meta != null && meta.hasDisplayName()) {
            name = meta.getDisplayName();
        } else {
            StringBuilder words = new StringBuilder();
            for (String word : item.getType().name().toLowerCase(Locale.ROOT).split("_")) {
                words.append(words.length() > 0 ? " " : "").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
            }
            name = words.toString();
        }
        return "&e" + (item.getAmount() > 1 ? item.getAmount() + "x " : "") + name;
    }
}
