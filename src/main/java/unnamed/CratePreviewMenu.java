/*
 * Builds a preview inventory for one crate. Every slot is first filled with a filler item. Rewards
 * then go into the configured reward slots page by page, each with chance lore, and an open button
 * shows the player's key count. The page buttons change the page field and call populate again,
 * which rebuilds the whole inventory. A click on the open button waits one tick, closes the
 * preview and calls the opener's open or openAll. The static helpers build items from config and
 * fill lore placeholders for this and other menus.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import net.byebye.donutCrates.DonutCrates;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * The read-only crate preview GUI: every reward of a crate, paginated when it
 * does not fit in one inventory.
 */
public final class CratePreviewMenu extends Menu {

    /** 21 inner slots near the middle, used when config has no reward-slots list. */
    private static final List<Integer> REWARD_SLOTS = List.of(
            10, 11, 12, 13, 14, 15, 16,
            19, 20, 21, 22, 23, 24, 25,
            28, 29, 30, 31, 32, 33, 34);

    private final DonutCrates plugin;
    private final Player player;
    private final Crate crate;
    private int page;

    public CratePreviewMenu(DonutCrates plugin, Player player, Crate crate) {
        // Rows are clamped to 1 to 6 and turned into a slot count, so a configured 8 gives 54
        // slots.
        super(TextFormat.colorize(crate.getPreviewTitle()),
                Math.max(1, Math.min(6, plugin.getConfig().getInt("gui.preview.rows", 5))) * 9);
        this.plugin = plugin;
        this.player = player;
        this.crate = crate;
        populate();
    }

    private void populate() {
        FileConfiguration config = plugin.getConfig();
        int size = inventory.getSize();

        ItemStack filler = CrateOpeningMenu.buildItem(
                config.getConfigurationSection("gui.preview.filler"), Material.GRAY_STAINED_GLASS_PANE);
        // Writing every slot with filler and a null handler also clears the rewards and buttons of
        // the previous page on a rebuild.
        for (int slot = 0; slot < size; slot++) {
            setSlot(slot, filler, null);
        }

        List<Integer> usableSlots = new ArrayList<>();
        // Configured slots outside the inventory are dropped, so fewer rows show fewer rewards per
        // page.
        for (int slot : CrateOpeningMenu.getIntListOr(config, "gui.preview.reward-slots", REWARD_SLOTS)) {
            if (slot >= 0 && slot < size) {
                usableSlots.add(slot);
            }
        }

        List<Reward> rewards = new ArrayList<>(crate.getRewards().values());
        // perPage is at least 1, so the division cannot fail even with no usable slots; in that
        // case no reward is shown. Example: 45 rewards over 21 slots gives (45 + 20) / 21 = 3
        // pages. The page is then clamped into 0..pageCount-1.
        int perPage = Math.max(1, usableSlots.size());
        int pageCount = Math.max(1, (rewards.size() + perPage - 1) / perPage);
        page = Math.max(0, Math.min(page, pageCount - 1));

        List<String> lore = config.isList("gui.preview.reward-lore")
                ? config.getStringList("gui.preview.reward-lore")
                : List.of("", "&fChance: &e%chance%%");

        for (int i = 0; i < usableSlots.size(); i++) {
            // Example: page 2 with 21 slots per page starts at reward index 42.
            int rewardIndex = page * perPage + i;
            if (rewardIndex >= rewards.size()) {
                break;
            }
            Reward reward = rewards.get(rewardIndex);
            ItemStack entry = withLore(reward.getItem(), lore,
                    "chance", CrateOpener.formatChance(crate.getChance(reward)));
            setSlot(usableSlots.get(i), entry, null);
        }

        ConfigurationSection buttonSection = config.getConfigurationSection("gui.preview.open-button");
        // Slot 40 is used when the section is missing or has no slot.
        int openSlot = buttonSection != null ? buttonSection.getInt("slot", 40) : 40;
        ItemStack openButton = buttonSection != null
                ? ItemBuilder.fromConfig(buttonSection).build()
                : new ItemBuilder(Material.TRIPWIRE_HOOK).setName("&aOpen")
                .setLore(List.of("&fYour keys: &e%keys%", "", "&eClick to open one", "&eShift-click to open all")).build();
        // withPlaceholders changes the built button in place. The key count is fixed when it is
        // built and only refreshes when populate runs again.
        openButton = withPlaceholders(openButton, "keys",
                TextFormat.formatCompact(plugin.getCrateOpener().countKeys(player, crate)));
        // A slot outside the inventory means no open button is shown.
        if (openSlot >= 0 && openSlot < size) {
            setSlot(openSlot, openButton, event -> {
                // The click type is read now, before the task runs on a later tick.
                boolean openAll = event.getClick() == ClickType.SHIFT_LEFT || event.getClick() == ClickType.SHIFT_RIGHT;
                if (event.getClick() == ClickType.DOUBLE_CLICK) {
                    return; // do not start two sessions from a fast double click
                }
                Bukkit.getScheduler().runTask(plugin, () -> {
                    // The holder check drops the task if the player closed the preview or moved to
                    // another inventory before the next tick.
                    if (!player.isOnline() || player.getOpenInventory().getTopInventory().getHolder() != this) {
                        return; // the preview was closed before this ran
                    }
                    player.closeInventory();
                    // The preview is already closed at this point, so while the license is locked
                    // the click only closes it.
                    if (plugin.getLicenseManager().isLocked()) {
                        return;
                    }
                    if (openAll) {
                        plugin.getCrateOpener().openAll(player, crate);
                    } else {
                        plugin.getCrateOpener().open(player, crate);
                    }
                });
            });
        }

        if (pageCount > 1) {
            if (page > 0) {
                // Previous and next buttons default to the bottom-left and bottom-right slots and
                // appear only when that page exists. Their handlers change page and rebuild, and
                // the clamp in populate keeps page in range.
                setSlot(config.getInt("gui.preview.previous-page.slot", size - 9),
                        loadButton(config, "gui.preview.previous-page", Material.ARROW, "&ePrevious page"),
                        event -> {
                            page--;
                            populate();
                        });
            }
            if (page < pageCount - 1) {
                setSlot(config.getInt("gui.preview.next-page.slot", size - 1),
                        loadButton(config, "gui.preview.next-page", Material.ARROW, "&eNext page"),
                        event -> {
                            page++;
                            populate();
                        });
            }
        }
    }

    static ItemStack loadButton(FileConfiguration config, String path, Material fallback, String fallbackName) {
        // A config section is used when present; otherwise a plain item of the fallback material
        // with the fallback name.
        ConfigurationSection section = config.getConfigurationSection(path);
        return section != null
                ? ItemBuilder.fromConfig(section).build()
                : new ItemBuilder(fallback).setName(fallbackName).build();
    }

    /** Appends formatted lines to an item's lore (config tokens like "%chance%" applied first). */
    static ItemStack withLore(ItemStack item, List<String> lines, String... placeholders) {
        // Works on a clone, so the reward's own item keeps its lore. Lines are appended to any
        // existing lore after placeholders and colours are applied. An item without meta comes
        // back as an unchanged copy.
        ItemStack result = item.clone();
        ItemMeta meta = result.getItemMeta();
        if (meta == null) {
            return result;
        }
        List<String> lore = meta.hasLore() ? new ArrayList<>(meta.getLore()) : new ArrayList<>();
        for (String line : lines) {
            lore.add(TextFormat.colorize(Messages.format(line, placeholders)));
        }
        meta.setLore(lore);
        result.setItemMeta(meta);
        return result;
    }

    /** Applies placeholders to an item's display name and lore in place. */
    static ItemStack withPlaceholders(ItemStack item, String... placeholders) {
        // Unlike withLore, this changes the given item without cloning or colouring, so callers
        // pass a freshly built item.
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return item;
        }
        if (meta.hasDisplayName()) {
            meta.setDisplayName(Messages.format(meta.getDisplayName(), placeholders));
        }
        if (meta.hasLore()) {
            List<String> lore = new ArrayList<>();
            for (String line : meta.getLore()) {
                lore.add(Messages.format(line, placeholders));
            }
            meta.setLore(lore);
        }
        item.setItemMeta(meta);
        return item;
    }
}
