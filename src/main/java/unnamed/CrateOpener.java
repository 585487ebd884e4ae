/*
 * Runs a player's crate opening from key check to reward delivery. open and openAll both refuse a
 * player who already has a session and need cached player data, starting a load when it is
 * missing. They then take keys from the stored counter before inventory keys, and record each
 * rolled reward as a pending entry that is saved before anything is handed out. Every delivery
 * passes through deliverReward, which removes the pending entry first, so the animation,
 * deliverPending and openAll cannot give the same entry twice. Inventory overflow either drops at
 * the player's feet or goes into a queued list that claim empties later.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

import net.byebye.donutCrates.DonutCrates;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

/** Runs crate openings: takes virtual keys first, then the physical key, rolls the reward and delivers it. */
public final class CrateOpener {

    private final DonutCrates plugin;
    /**
     * Maps a player's UUID to their running animation menu, so each player has at most one.
     * Entries are added only by open when animations are on. They are removed by removeSession and
     * cancelSession, and all are dropped by cancelAllSessions.
     */
    private final Map<UUID, CrateOpeningMenu> openSessions = new HashMap<>();

    public CrateOpener(DonutCrates plugin) {
        this.plugin = plugin;
    }

    public boolean isOpening(Player player) {
        return openSessions.containsKey(player.getUniqueId());
    }

    /**
     * The two-argument remove only drops the entry while it still maps to this menu, so an old
     * menu cannot remove a newer session for the same player.
     */
    public void removeSession(Player player, CrateOpeningMenu menu) {
        openSessions.remove(player.getUniqueId(), menu);
    }

    /** Virtual keys first, then the physical key in the inventory. */
    public int countKeys(Player player, Crate crate) {
        // Stored keys count as 0 while the data is not cached, but inventory keys are still
        // counted; for example 3 stored plus 2 in the inventory gives 5.
        PlayerData data = plugin.getPlayerDataManager().getCached(player.getUniqueId());
        return (data != null ? data.getAmount(crate.getId()) : 0)
                + plugin.getKeyManager().countKeys(player.getInventory(), crate);
    }

    /**
     * Returns null when the data is not cached, after telling the player and starting an async
     * load that is not awaited, so the player has to retry. Every caller stops on null.
     */
    private PlayerData loadPlayerData(Player player) {
        PlayerData data = plugin.getPlayerDataManager().getCached(player.getUniqueId());
        if (data == null) {
            Messages.send(player, "data-loading", "%prefix%&cYour crate data is still loading, try again in a moment.");
            plugin.getPlayerDataManager().loadAsync(player.getUniqueId());
        }
        return data;
    }

    /** Takes up to {@code amount} keys, virtual first. Returns how many were actually taken. */
    private int takeKeys(Player player, PlayerData data, Crate crate, int amount) {
        // Example: amount 5 with 3 stored keys takes those 3 from the data, then asks the
        // inventory for 2; if only 1 is found the result is 4. The stored count is reduced before
        // the inventory is asked, and callers compare the result with what they asked for.
        int fromFile = Math.min(amount, data.getAmount(crate.getId()));
        if (fromFile > 0) {
            data.takeAmount(crate.getId(), fromFile);
        }
        int fromInventory = amount - fromFile > 0 ? plugin.getKeyManager().takeKeys(player.getInventory(), crate, amount - fromFile) : 0;
        return fromFile + fromInventory;
    }

    private void notifyNoKey(Player player, Crate crate) {
        Messages.send(player, "no-key", "%prefix%&cYou need a %crate% &ckey to open this crate.",
                "crate", TextFormat.colorize(crate.getDisplayName()));
        Messages.playSound(player, "no-key", "ENTITY_VILLAGER_NO", 1f, 1f);

        // The player is pushed backwards. The view direction is flattened to Y 0, normalised,
        // negated and scaled, then Y is set to 0.25 for a small hop. A value of 0 or less turns
        // this off. Looking straight up or down gives a zero-length vector, which is skipped
        // because it has no horizontal direction to normalise.
        double knockback = plugin.getConfig().getDouble("no-key-knockback", 0.6);
        if (knockback > 0) {
            Vector direction = player.getLocation().getDirection().setY(0);
            if (direction.lengthSquared() > 0) {
                player.setVelocity(direction.normalize().multiply(-knockback).setY(0.25));
            }
        }
    }

    /** Opens one crate: consumes a key, rolls the reward and, if animations are on, runs the GUI. */
    public void open(Player player, Crate crate) {
        if (isOpening(player)) {
            Messages.send(player, "already-opening", "%prefix%&cYou are already opening a crate.");
            return;
        }
        PlayerData data = loadPlayerData(player);
        if (data == null) {
            return;
        }
        if (crate.getActiveRewards().isEmpty()) {
            Messages.send(player, "crate-empty", "%prefix%&cThis crate has no rewards yet.");
            return;
        }
        // Checking the key count first gives a player without keys the no-key feedback before any
        // reward is rolled.
        if (countKeys(player, crate) < 1) {
            notifyNoKey(player, crate);
            return;
        }

        Reward reward = crate.rollReward();
        // The roll comes before the key is taken. A null roll short-circuits, so no key is
        // consumed. If taking the key fails, for example because the inventory changed since the
        // count, the roll is thrown away.
        if (reward == null || takeKeys(player, data, crate, 1) < 1) {
            notifyNoKey(player, crate);
            return;
        }

        // Persist the pending reward before the animation starts, so that it
        // is still delivered on next join if the animation is cut off.
        PendingReward pending = PendingReward.create(crate, reward);
        data.getPending().put(pending.getId(), pending);
        plugin.getPlayerDataManager().save(data);

        // With animations off the reward is delivered at once through deliver, which saves again,
        // and no session is registered.
        if (!plugin.getConfig().getBoolean("animation.enabled", true)) {
            deliver(player, pending, true);
            return;
        }

        CrateOpeningMenu menu = new CrateOpeningMenu(plugin, player, crate, reward, pending);
        // The session is registered before start, so isOpening already blocks a second open while
        // the menu runs.
        openSessions.put(player.getUniqueId(), menu);
        menu.start();
    }

    /** Opens up to {@code open-all-limit} crates at once. */
    public void openAll(Player player, Crate crate) {
        if (isOpening(player)) {
            Messages.send(player, "already-opening", "%prefix%&cYou are already opening a crate.");
            return;
        }
        PlayerData data = loadPlayerData(player);
        if (data == null) {
            return;
        }
        if (crate.getActiveRewards().isEmpty()) {
            Messages.send(player, "crate-empty", "%prefix%&cThis crate has no rewards yet.");
            return;
        }
        int owned = countKeys(player, crate);
        if (owned < 1) {
            notifyNoKey(player, crate);
            return;
        }

        // The limit is at least 1 and defaults to 500. With 750 keys owned, up to 500 are taken
        // now and the open-all-limited message is sent further down.
        int limit = Math.max(1, plugin.getConfig().getInt("open-all-limit", 500));
        int amount = takeKeys(player, data, crate, Math.min(owned, limit));
        if (amount < 1) {
            notifyNoKey(player, crate);
            return;
        }

        List<PendingReward> pendings = new ArrayList<>(amount);
        // Each key taken gets one roll. A null roll stops the loop and puts amount - i keys back
        // into the stored counter, even if they came from the inventory. For example, with amount
        // 10 and a null roll at i = 7, 3 keys are refunded and 7 pendings remain.
        for (int i = 0; i < amount; i++) {
            Reward reward = crate.rollReward();
            if (reward == null) {
                // No reward could be rolled: refund the remaining keys.
                data.addAmount(crate.getId(), amount - i);
                break;
            }
            PendingReward pending = PendingReward.create(crate, reward);
            data.getPending().put(pending.getId(), pending);
            pendings.add(pending);
        }
        // Saved once after every pending is recorded and before any delivery, so all of them
        // survive an interruption. The deliveries below pass save=false, and the second save
        // covers them all at once.
        plugin.getPlayerDataManager().save(data);

        // The LinkedHashMap keeps rewards in first-won order, and merge counts repeats by reward
        // name, so different rewards with the same name share one line.
        Map<String, Integer> summary = new LinkedHashMap<>();
        for (PendingReward pending : pendings) {
            if (deliverReward(player, pending, false, false)) {
                summary.merge(pending.getRewardName(), 1, Integer::sum);
            }
        }
        plugin.getPlayerDataManager().save(data);

        // The header counts every rolled pending, while the lines below only count the ones
        // deliverReward actually handed out.
        Messages.send(player, "open-all-header", "%prefix%&fYou opened &e%amount% &f%crate% &fkeys:",
                "amount", TextFormat.formatCompact(pendings.size()), "crate", TextFormat.colorize(crate.getDisplayName()));
        for (Map.Entry<String, Integer> entry : summary.entrySet()) {
            Messages.send(player, "open-all-line", " &8- &f%reward% &7(x%count%)",
                    "reward", entry.getKey(), "count", TextFormat.formatCompact(entry.getValue()));
        }
        // Compares the keys owned before opening with the limit, not the number actually taken.
        if (owned > limit) {
            Messages.send(player, "open-all-limited",
                    "%prefix%&7Opened the maximum of &e%limit% &7at once. Shift-click again for the rest.",
                    "limit", TextFormat.formatCompact(limit));
        }
        Messages.playSound(player, "win", "ENTITY_PLAYER_LEVELUP", 1f, 1f);
    }

    /** Delivers a pending reward exactly once; returns false if it was already delivered. */
    public boolean deliver(Player player, PendingReward pending, boolean notify) {
        return deliverReward(player, pending, notify, true);
    }

    /**
     * Returns false without changing anything when the data is not cached or the player is
     * offline, so the pending stays for a later delivery. notify only controls the "won" message;
     * the broadcast depends on the pending alone. openAll passes save=false to batch its saves.
     */
    private boolean deliverReward(Player player, PendingReward pending, boolean notify, boolean save) {
        PlayerData data = plugin.getPlayerDataManager().getCached(player.getUniqueId());
        if (data == null || !player.isOnline()) {
            return false;
        }
        // Removing from the map is the exactly-once gate.
        if (data.getPending().remove(pending.getId()) == null) {
            return false;
        }

        // Rewards with only commands have a null or air item and skip this. The clone keeps the
        // pending's own stack out of the inventory.
        if (pending.getItem() != null && !pending.getItem().getType().isAir()) {
            giveItem(player, data, pending.getItem().clone());
        }
        // Each command is filled with the player name, UUID and crate name, and any leading slash
        // is removed, because dispatchCommand takes the command line without it. The command then
        // runs as the console.
        for (String command : pending.getCommands()) {
            String value = Messages.format(command, "player", player.getName(),
                    "uuid", player.getUniqueId().toString(), "crate", pending.getCrateName());
            if (value.startsWith("/")) {
                value = value.substring(1);
            }
            try {
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), value);
            } catch (Exception e) {
                // Never let one broken reward command void the whole delivery.
                plugin.getLogger().log(Level.WARNING, "Reward command failed: " + value, e);
            }
        }

        // Saving after the removal above makes the delivered state persistent.
        if (save) {
            plugin.getPlayerDataManager().save(data);
        }

        String crateName = TextFormat.colorize(pending.getCrateDisplayName());
        if (notify) {
            Messages.send(player, "won", "%prefix%&fYou won %reward% &ffrom the %crate%&f!",
                    "reward", pending.getRewardName(), "crate", crateName);
        }
        if (pending.isBroadcast()) {
            String broadcast = Messages.getMessage("broadcast", "%prefix%&d%player% &fwon %reward% &ffrom the %crate%&f!",
                    "player", player.getName(), "reward", pending.getRewardName(), "crate", crateName);
            // A configured empty or missing broadcast message turns the broadcast off.
            if (broadcast != null && !broadcast.isEmpty()) {
                Bukkit.broadcastMessage(broadcast);
            }
        }
        return true;
    }

    /** Delivers every pending reward left over from an unfinished animation. */
    public void deliverPending(Player player) {
        PlayerData data = plugin.getPlayerDataManager().getCached(player.getUniqueId());
        if (data == null || data.getPending().isEmpty()) {
            return;
        }

        // The running menu's pending key is excluded below, so that animation remains the one that
        // hands its reward over.
        CrateOpeningMenu active = openSessions.get(player.getUniqueId());
        String activePendingId = active != null ? active.getPendingKey() : null;

        int delivered = 0;
        // Iterates over a copy, because deliver removes entries from this same map.
        for (PendingReward pending : new ArrayList<>(data.getPending().values())) {
            // Skip the pending currently being animated; the session delivers it.
            if (pending.getId().equals(activePendingId)) {
                continue;
            }
            // Only successful deliveries are counted. If the player goes offline during the loop,
            // the remaining entries return false and stay pending.
            if (deliver(player, pending, true)) {
                delivered++;
            }
        }
        if (delivered > 0) {
            Messages.send(player, "pending-delivered", "%prefix%&fYou received &e%amount% &fcrate reward(s) from your last session.",
                    "amount", String.valueOf(delivered));
        }
    }

    /** Gives an item, overflowing into the queue or at the player's feet. */
    public void giveItem(Player player, PlayerData data, ItemStack item) {
        // addItem returns the stacks that did not fit; an empty map means everything was placed.
        Map<Integer, ItemStack> overflow = player.getInventory().addItem(item);
        if (overflow.isEmpty()) {
            return;
        }
        // The setting is compared case-insensitively. Anything other than QUEUE, including the
        // DROP default, drops the leftovers at the player's location.
        boolean queue = "QUEUE".equals(plugin.getConfig().getString("full-inventory", "DROP").toUpperCase(Locale.ROOT));
        for (ItemStack leftover : overflow.values()) {
            if (queue) {
                data.getQueued().add(leftover);
            } else {
                player.getWorld().dropItemNaturally(player.getLocation(), leftover);
            }
        }
        if (queue) {
            Messages.send(player, "inventory-full-queued", "%prefix%&cYour inventory is full. &fUse &e/crates claim &fto get the rest.");
        } else {
            Messages.send(player, "inventory-full-dropped", "%prefix%&cYour inventory is full, &fthe rest was dropped at your feet.");
        }
    }

    /** Moves queued overflow items into the inventory (/crates claim). */
    public void claim(Player player) {
        PlayerData data = loadPlayerData(player);
        if (data == null) {
            return;
        }
        if (data.getQueued().isEmpty()) {
            Messages.send(player, "claim-empty", "%prefix%&7You have nothing to claim.");
            return;
        }
        int claimed = 0;
        // Each queued stack is removed and offered to the inventory as a clone. Leftovers are
        // gathered in stillQueued and appended after the loop, because adding to the list while
        // iterating would break the iterator. claimed counts only stacks that fit completely. For
        // example, with 3 queued stacks and room for one and a half, claimed is 1 and 2 stacks
        // stay queued.
        Iterator<ItemStack> iterator = data.getQueued().iterator();
        List<ItemStack> stillQueued = new ArrayList<>();
        while (iterator.hasNext()) {
            ItemStack item = iterator.next();
            iterator.remove();
            Map<Integer, ItemStack> overflow = player.getInventory().addItem(item.clone());
            if (overflow.isEmpty()) {
                claimed++;
            }
            stillQueued.addAll(overflow.values());
        }
        data.getQueued().addAll(stillQueued);
        plugin.getPlayerDataManager().save(data);
        Messages.send(player, "claimed", "%prefix%&fClaimed &e%amount% &fitem stack(s). &7%left% left.",
                "amount", String.valueOf(claimed), "left", String.valueOf(data.getQueued().size()));
    }

    /** Aborts the player's running animation, if any. */
    public void cancelSession(Player player) {
        // The entry is removed before abort runs, so the player is no longer listed as opening.
        CrateOpeningMenu menu = openSessions.remove(player.getUniqueId());
        if (menu != null) {
            menu.abort();
        }
    }

    /** Completes every running animation and forgets all sessions. */
    public void cancelAllSessions() {
        // Iterates over a copy, so the map can change while menus complete without disturbing the
        // loop. clear then drops whatever entries remain.
        for (CrateOpeningMenu menu : new ArrayList<>(openSessions.values())) {
            menu.complete();
        }
        openSessions.clear();
    }

    /** Formats a chance percentage for lore display, rounded to two decimals. */
    public static String formatChance(double value) {
        // Example: 12.345 becomes 1234.5, rounds to 1235 and gives 12.35.
        return TextFormat.formatCompact(Math.round(value * 100.0D) / 100.0D);
    }
}
