/*
 * Plays a scrolling reel in a 27-slot inventory before handing a prepared reward to the player.
 * The constructor fills the reel with random rolls and places the winner where the reel will stop.
 * start opens the menu and runs a one-tick timer that shifts the reel by one item whenever its
 * countdown runs out, with a longer delay after each shift. After the last shift, reveal delivers
 * the reward through the crate opener and a countdown closes the menu. Closing early, complete and
 * abort end the run by other paths, and the finished flag lets delivery be attempted at most once
 * per menu.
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
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitTask;

public final class CrateOpeningMenu extends Menu {

    private final DonutCrates plugin;
    private final Player viewer;
    private final PendingReward result;
    private final List<ItemStack> reelItems = new ArrayList<>();
    /**
     * The reel is the middle row, slots 9 to 17.
     */
    private final int reelStart;
    /**
     * Number of shifts before the reel stops, at least 10.
     */
    private final int steps;
    private final int minDelay;
    private final int maxDelay;
    private final int closeDelay;

    private BukkitTask task;
    /**
     * Index of the reel item shown in slot 9.
     */
    private int offset;
    /**
     * Ticks left until the next shift.
     */
    private int ticksLeft;
    private boolean finished;
    /**
     * Stays -1 until reveal sets the close countdown.
     */
    private int closeTicks = -1;

    public CrateOpeningMenu(DonutCrates plugin, Player viewer, Crate crate, Reward winner, PendingReward result) {
        super(TextFormat.colorize(crate.getOpeningTitle() != null ? crate.getOpeningTitle()
                : plugin.getConfig().getString("gui.opening.title", "ᴏᴘᴇɴɪɴɢ...")), 27);
        this.plugin = plugin;
        this.viewer = viewer;
        this.result = result;

        FileConfiguration config = plugin.getConfig();
        this.reelStart = 9;
        this.steps = Math.max(10, config.getInt("animation.steps", 45));
        // The minimum delay is at least one tick, the maximum is never below the minimum, and the
        // close delay is never negative.
        this.minDelay = Math.max(1, config.getInt("animation.min-delay-ticks", 1));
        this.maxDelay = Math.max(minDelay, config.getInt("animation.max-delay-ticks", 9));
        this.closeDelay = Math.max(0, config.getInt("animation.close-delay-ticks", 40));

        ItemStack filler = buildItem(config.getConfigurationSection("gui.opening.filler"), Material.GRAY_STAINED_GLASS_PANE);
        for (int slot = 0; slot < 27; slot++) {
            setSlot(slot, filler, null);
        }
        ItemStack pointer = buildItem(config.getConfigurationSection("gui.opening.pointer"), Material.HOPPER);
        // Pointer slots outside the inventory are ignored. The defaults 4 and 22 sit directly
        // above and below slot 13, the reel's center.
        for (int slot : getIntListOr(config, "gui.opening.pointer-slots", List.of(4, 22))) {
            if (slot >= 0 && slot < 27) {
                setSlot(slot, pointer, null);
            }
        }

        // steps + 9 items, so the last window, at offset steps, still has nine items; e.g. 45
        // steps give 54 items.
        for (int index = 0; index < steps + 9; index++) {
            Reward rolled = crate.rollRewardOrAny();
            // Stone fills a reel position when the crate gives nothing to roll.
            reelItems.add(rolled == null ? new ItemStack(Material.STONE) : rolled.getItem());
        }
        // The winner lands in the middle of the reel once it has scrolled the full number of steps
        reelItems.set(steps + 4, winner.getItem());
    }

    /**
     * A missing config section yields a plain item of the fallback material with a blank name; the
     * editor menu builds its filler the same way.
     */
    static ItemStack buildItem(ConfigurationSection section, Material fallback) {
        if (section == null) {
            return new ItemBuilder(fallback).setName(" ").build();
        }
        return ItemBuilder.fromConfig(section).build();
    }

    /**
     * An empty or missing list falls back, so config cannot set an empty pointer list.
     */
    static List<Integer> getIntListOr(FileConfiguration config, String path, List<Integer> fallback) {
        List<Integer> values = config.getIntegerList(path);
        return values.isEmpty() ? fallback : values;
    }

    public String getPendingKey() {
        return result.getId();
    }

    /**
     * The first window is drawn before opening, and the timer fires every tick starting one tick
     * later.
     */
    public void start() {
        renderReel();
        open(viewer);
        ticksLeft = delayFor(0);
        task = Bukkit.getScheduler().runTaskTimer(plugin, this::tick, 1L, 1L);
    }

    // Delay grows cubically from minDelay to maxDelay so the reel slows down towards the end
    private int delayFor(int step) {
        // E.g. min 1, max 9 and 45 steps: step 0 gives 1 tick, step 22 gives 1 + 8 * 0.489³ ≈
        // 1.93, rounded to 2, and step 45 gives 9.
        double progress = (double) step / steps;
        return (int) Math.round(minDelay + (maxDelay - minDelay) * progress * progress * progress);
    }

    private void renderReel() {
        for (int index = 0; index < 9; index++) {
            inventory.setItem(reelStart + index, tagItem(reelItems.get(offset + index)));
        }
    }

    private void tick() {
        // An offline viewer ends the run without any delivery from this method.
        if (!viewer.isOnline()) {
            abort();
            return;
        }
        if (finished) {
            // After the reveal, closeTicks counts down each tick; at zero the menu closes only if
            // it is still the viewer's top inventory, so a menu opened meanwhile is left alone.
            if (closeTicks > 0 && --closeTicks == 0) {
                cancelTask();
                if (viewer.getOpenInventory().getTopInventory().getHolder() == this) {
                    viewer.closeInventory();
                }
            }
            return;
        }
        if (--ticksLeft > 0) {
            return;
        }
        offset++;
        renderReel();
        Messages.playSound(viewer, "roll-tick", "BLOCK_NOTE_BLOCK_HAT", 0.7f, 1.4f);
        // At offset steps, slot 13 shows reel item steps + 4, which is the winner.
        if (offset >= steps) {
            reveal();
            // At least one tick, so a close delay of 0 still closes on the next tick.
            closeTicks = Math.max(1, closeDelay);
        } else {
            ticksLeft = delayFor(offset);
        }
    }

    private void reveal() {
        finished = true;
        plugin.getCrateOpener().removeSession(viewer, this);
        // The win sound plays only when delivery reports success.
        if (plugin.getCrateOpener().deliver(viewer, result, true)) {
            Messages.playSound(viewer, "win", "ENTITY_PLAYER_LEVELUP", 1f, 1f);
        }
    }

    private void cancelTask() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    /**
     * Ends the run without delivering and without closing the menu.
     */
    public void abort() {
        finished = true;
        cancelTask();
        plugin.getCrateOpener().removeSession(viewer, this);
    }

    /**
     * Forces the end: delivers if the reel was still running, then closes. The second cancelTask
     * stops a running close countdown after a reveal. The close fires onClose, which by then sees
     * finished and only cancels the timer.
     */
    public void complete() {
        if (!finished) {
            finished = true;
            cancelTask();
            plugin.getCrateOpener().deliver(viewer, result, true);
        }
        cancelTask();
        if (viewer.getOpenInventory().getTopInventory().getHolder() == this) {
            viewer.closeInventory();
        }
    }

    @Override
    public void onClick(InventoryClickEvent event) {
        event.setCancelled(true);
    }

    @Override
    public void onClose(InventoryCloseEvent event) {
        // A close after the reveal or after complete finds the reward already handled and only
        // stops the timer.
        if (finished) {
            cancelTask();
            return;
        }
        // Closed before the reel stopped: deliver the reward on the next tick
        finished = true;
        cancelTask();
        plugin.getCrateOpener().removeSession(viewer, this);
        Bukkit.getScheduler().runTask(plugin, () -> {
            if (plugin.getCrateOpener().deliver(viewer, result, true)) {
                Messages.playSound(viewer, "win", "ENTITY_PLAYER_LEVELUP", 1f, 1f);
            }
        });
    }
}
