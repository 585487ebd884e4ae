/*
 * Lets an admin edit a crate's rewards in a 54-slot inventory. The top 45 slots show one page of
 * rewards, and the bottom row holds filler, an info item and page arrows. Each render rebuilds the
 * page from the crate's reward map and records the shown rewards in slot order, so the click
 * handler maps a slot straight to its reward. Clicks and drags add, replace, reweight, toggle or
 * remove rewards, and every change goes through refresh, which saves the crate, plays a sound and
 * renders again. Added items are copies, and ordinary clicks in the viewer's own inventory still
 * go through.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import net.byebye.donutCrates.DonutCrates;

import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.ItemStack;

public final class CrateEditorMenu extends Menu {

    /**
     * Reward slots per page, the top five rows; slots 45 and 53, the ends of the bottom row,
     * double as the previous and next arrows.
     */
    private static final int PAGE_SIZE = 45;

    private final DonutCrates plugin;
    private final Player viewer;
    private final Crate crate;
    /**
     * Rewards shown on the current page, with each list index equal to its slot; render rebuilds
     * it and onClick reads it.
     */
    private final List<Reward> rewards = new ArrayList<>();
    /**
     * Requested page; render clamps it against the current reward count.
     */
    private int page;

    public CrateEditorMenu(DonutCrates plugin, Player viewer, Crate crate) {
        super(TextFormat.colorize(Messages.format(plugin.getConfig().getString("gui.editor.title", "&8ᴇᴅɪᴛ: %crate%"), "crate", TextFilter.filterText(crate.getId()))), 54);
        this.plugin = plugin;
        this.viewer = viewer;
        this.crate = crate;
        render();
    }

    private void render() {
        FileConfiguration config = plugin.getConfig();
        inventory.clear();
        rewards.clear();
        List<Reward> all = new ArrayList<>(crate.getRewards().values());
        // A full last page gets an extra empty page so there is always a free slot to add rewards
        int pages = Math.max(1, (all.size() + PAGE_SIZE) / PAGE_SIZE);
        // Clamps the page after removals shrink the list or a next-page click runs past the end;
        // e.g. 46 rewards give (46 + 45) / 45 = 2 pages, so page 5 becomes 1, and 0 rewards still
        // give one page.
        page = Math.max(0, Math.min(page, pages - 1));
        double stepSmall = config.getDouble("gui.editor.step-small", 1.0D);
        double stepBig = config.getDouble("gui.editor.step-big", 10.0D);

        // A configured lore list replaces the whole default template, not single lines of it.
        List<String> loreTemplate = config.isList("gui.editor.reward-lore")
                ? config.getStringList("gui.editor.reward-lore")
                : List.of("", "&fChance weight: &e%weight% &7(%chance%%)", "&fBroadcast: %broadcast%", "&fCommands: &e%commands%", "", "&eLeft / Right: &f+%small% / -%small%", "&eShift-Left / Shift-Right: &f+%big% / -%big%", "&eF: &ftoggle broadcast", "&eQ: &fremove");

        // Stops at 45 slots or at the end of the list, whichever comes first; e.g. on page 1 with
        // 50 rewards, slots 0 to 4 hold rewards 45 to 49.
        for (int slot = 0; slot < PAGE_SIZE && page * PAGE_SIZE + slot < all.size(); slot++) {
            Reward reward = all.get(page * PAGE_SIZE + slot);
            rewards.add(reward);
            ItemStack item = CratePreviewMenu.withLore(reward.getItem(), loreTemplate, "weight", TextFormat.formatCompact(reward.getWeight()), "chance", CrateOpener.formatChance(crate.getChance(reward)), "broadcast", reward.isBroadcast() ? config.getString("messages.word-on", "&aon") : config.getString("messages.word-off", "&coff"), "commands", String.valueOf(reward.getCommands().size()), "small", TextFormat.formatCompact(stepSmall), "big", TextFormat.formatCompact(stepBig));
            inventory.setItem(slot, tagItem(item));
        }

        ItemStack filler = CrateOpeningMenu.buildItem(config.getConfigurationSection("gui.editor.filler"), Material.BLACK_STAINED_GLASS_PANE);
        // Filler covers the whole bottom row first, and the info item and arrows then overwrite
        // their own slots.
        for (int slot = PAGE_SIZE; slot < 54; slot++) {
            inventory.setItem(slot, tagItem(filler));
        }

        ItemStack base = config.isConfigurationSection("gui.editor.info") ? ItemBuilder.fromConfig(config.getConfigurationSection("gui.editor.info")).build() : new ItemBuilder(Material.BOOK).setName("&d%crate%").setLore(List.of("&fRewards: &e%rewards%", "&fTotal weight: &e%total%", "", "&7Put an item in an empty slot, drag it in,",
                        "&7or shift-click it in your inventory", "&7to add it as a reward (it is copied).", "&7Commands are edited in crates/%id%.yml")).build();
        // The info slot is configurable and defaults to 49, the middle of the bottom row.
        inventory.setItem(config.getInt("gui.editor.info.slot", 49), tagItem(CratePreviewMenu.withPlaceholders(base, "crate", TextFormat.colorize(crate.getDisplayName()), "id", crate.getId(), "rewards", String.valueOf(all.size()), "total", TextFormat.formatCompact(crate.getTotalWeight()))));

        // Each arrow appears only when a page exists in that direction; otherwise its slot keeps
        // the filler.
        if (page > 0) {
            inventory.setItem(PAGE_SIZE, tagItem(CratePreviewMenu.loadButton(config, "gui.editor.previous-page", Material.ARROW, "&ePrevious page")));
        }
        if (page < pages - 1) {
            inventory.setItem(53, tagItem(CratePreviewMenu.loadButton(config, "gui.editor.next-page", Material.ARROW, "&eNext page")));
        }
    }

    @Override
    public void onClick(InventoryClickEvent event) {
        // Cancelled up front, so nothing moves unless a branch below uncancels it.
        event.setCancelled(true);
        // While locked, or for a viewer without the admin permission, the menu is view-only.
        if (plugin.getLicenseManager().isLocked() || !viewer.hasPermission("donutcrates.admin")) {
            return;
        }
        if (event.getClickedInventory() == null) {
            return;
        }
        ClickType clickType = event.getClick();
        InventoryAction action = event.getAction();
        // A double click gathers matching items from both inventories onto the cursor, so these
        // clicks are refused.
        if (clickType == ClickType.DOUBLE_CLICK || action == InventoryAction.COLLECT_TO_CURSOR) {
            return;
        }

        // Clicks in the player's own inventory.
        if (!event.getClickedInventory().equals(inventory)) {
            // A shift-click copies the clicked stack as a reward; the click stays cancelled, so
            // the stack stays where it was.
            if (event.isShiftClick()) {
                ItemStack clicked = event.getCurrentItem();
                if (clicked != null && !clicked.getType().isAir()) {
                    addReward(clicked);
                }
            } else if (action != InventoryAction.HOTBAR_SWAP) {
                event.setCancelled(false);
            }
            return;
        }

        int slot = event.getSlot();
        // Only the arrows act in the bottom row. Slot 53 raises the page even on the last page,
        // but render clamps it back, so it just redraws.
        if (slot >= PAGE_SIZE) {
            if (slot == PAGE_SIZE && page > 0) {
                page--;
                render();
            } else if (slot == 53) {
                page++;
                render();
            }
            return;
        }

        ItemStack cursor = event.getCursor();
        // A slot past the shown rewards is empty on this page.
        Reward reward = slot < rewards.size() ? rewards.get(slot) : null;
        // An item on the cursor over an empty slot becomes a new reward; the cursor keeps its
        // stack because the click is cancelled.
        if (reward == null) {
            if (cursor != null && !cursor.getType().isAir()) {
                addReward(cursor);
            }
            return;
        }
        // An item on the cursor over a reward replaces that reward's item, and the cursor still
        // keeps its stack.
        if (cursor != null && !cursor.getType().isAir()) {
            reward.setItem(cursor);
            Messages.send(viewer, "editor-replaced", "%prefix%&fReplaced the item of reward &e#%id%&f.", "id", reward.getId());
            refresh();
            return;
        }

        double stepSmall = plugin.getConfig().getDouble("gui.editor.step-small", 1.0D);
        double stepBig = plugin.getConfig().getDouble("gui.editor.step-big", 10.0D);
        // E.g. weight 5 with a small step of 1: left click gives 6, and a shift-right click with a
        // big step of 10 gives 0 after the clamp.
        switch (clickType) {
            case LEFT -> reward.setWeight(roundToCents(reward.getWeight() + stepSmall));
            case RIGHT -> reward.setWeight(roundToCents(reward.getWeight() - stepSmall));
            case SHIFT_LEFT -> reward.setWeight(roundToCents(reward.getWeight() + stepBig));
            case SHIFT_RIGHT -> reward.setWeight(roundToCents(reward.getWeight() - stepBig));
            // The offhand swap key toggles the broadcast flag.
            case SWAP_OFFHAND -> reward.setBroadcast(!reward.isBroadcast());
            // Drop and Ctrl-drop remove the reward from the crate's map by id; the next render
            // shifts later rewards up by one slot.
            case DROP, CONTROL_DROP -> {
                crate.getRewards().remove(reward.getId());
                Messages.send(viewer, "editor-removed", "%prefix%&fRemoved reward &e#%id%&f.", "id", reward.getId());
            }
            // Any other click type changes nothing and skips saving.
            default -> {
                return;
            }
        }
        refresh();
    }

    @Override
    public void onDrag(InventoryDragEvent event) {
        // Cancelled like clicks, so no dragged stack lands in the editor's slots.
        event.setCancelled(true);
        if (plugin.getLicenseManager().isLocked() || !viewer.hasPermission("donutcrates.admin")) {
            return;
        }
        boolean intoGui = false;
        for (int rawSlot : event.getRawSlots()) {
            // Raw slots below the top inventory's size belong to the editor.
            if (rawSlot < inventory.getSize()) {
                intoGui = true;
            }
        }
        // The old cursor is the stack being dragged, as it was before the drag spread it.
        ItemStack cursor = event.getOldCursor();
        if (!intoGui || cursor == null || cursor.getType().isAir()) {
            // A drag within the player's own inventory goes through, as clicks there do.
            event.setCancelled(intoGui);
            return;
        }
        // The drag stays cancelled, so the player keeps the stack and the crate gets one copy per
        // drag, however many editor slots it crossed.
        addReward(cursor);
    }

    /**
     * Adds a copy of the item as a new reward under the crate's next key, using the configured
     * default weight (10 unless set), then saves and redraws.
     */
    private void addReward(ItemStack item) {
        ItemStack single = item.clone();
        String id = crate.nextRewardKey();
        double weight = plugin.getConfig().getDouble("gui.editor.default-weight", 10.0D);
        crate.getRewards().put(id, new Reward(id, single, weight, false, true, List.of(), null));
        Messages.send(viewer, "editor-added", "%prefix%&fAdded %item% &fas reward &e#%id%&f.", "item", Reward.describeItem(single), "id", id);
        refresh();
    }

    private void refresh() {
        // Saved before rendering so the file matches what the editor shows.
        plugin.getCrateManager().saveCrate(crate);
        Messages.playSound(viewer, "editor-change", "UI_BUTTON_CLICK", 0.5f, 1.2f);
        render();
    }

    /**
     * Rounds to two decimals and floors at 0; e.g. 1.234 + 1 = 2.234, which becomes 223.4, rounds
     * to 223 and gives 2.23, while 3 - 10 gives 0.
     */
    private static double roundToCents(double value) {
        return Math.max(0.0D, Math.round(value * 100.0D) / 100.0D);
    }
}
