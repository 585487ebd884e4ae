/*
 * Gives every online player keys for a crate, either at once or after a countdown that runs as a
 * repeating task every 20 ticks. Each run shows the time left in the action bar to everyone
 * online. On the seconds in keyall.title-at-seconds it also sends a title and a sound. When the
 * counter runs out, the task cancels itself, leaves the tasks list and hands out the keys. The
 * list lets cancelAll stop every countdown still running.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import net.byebye.donutCrates.DonutCrates;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

/** Schedulable giveaway: gives keys to everyone online after an optional countdown. */
public final class KeyAllScheduler {

    private final DonutCrates plugin;
    private final List<BukkitTask> tasks = new ArrayList<>();

    public KeyAllScheduler(DonutCrates plugin) {
        this.plugin = plugin;
    }

    /**
     * @param seconds countdown length; 0 gives the keys immediately
     */
    public void startKeyAll(Crate crate, int amount, int seconds, boolean virtual) {
        String crateName = TextFormat.colorize(crate.getDisplayName());
        String amountName = TextFormat.formatCompact(amount);

        // Zero or negative seconds give the keys at once, without the console start message.
        if (seconds <= 0) {
            giveKeys(crate, amount, virtual, crateName, amountName);
            return;
        }

        List<Integer> titleSeconds = plugin.getConfig().getIntegerList("keyall.title-at-seconds");
        if (titleSeconds.isEmpty()) {
            titleSeconds = List.of(10, 5, 4, 3, 2, 1);
        }

        Messages.send(Bukkit.getConsoleSender(), "keyall-started",
                "%prefix%&fKeyall of &e%amount%x %crate% &fin &e%time%s&f.",
                "amount", amountName, "crate", crateName, "time", String.valueOf(seconds));

        List<Integer> finalTitleSeconds = titleSeconds;
        // Single-element arrays let the lambda reach its own task handle and a mutable counter,
        // since captured locals must be effectively final.
        BukkitTask[] handle = new BukkitTask[1];
        int[] remaining = {seconds};
        handle[0] = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            // Post-decrement with a first run at delay 0: with seconds 3, the runs show 3, 2 and
            // 1, and the fourth run sees 0 and gives the keys about three seconds after the start.
            int left = remaining[0]--;
            if (left <= 0) {
                handle[0].cancel();
                tasks.remove(handle[0]);
                giveKeys(crate, amount, virtual, crateName, amountName);
                return;
            }

            String actionBar = Messages.getMessage("keyall-actionbar",
                    "&d&lKEYALL &8» &e%amount%x %crate% &fkey in &e%time%",
                    "amount", amountName, "crate", crateName, "time", formatDuration(left));
            String title = Messages.getMessage("keyall-countdown-title", "&d&lKEYALL",
                    "time", formatDuration(left));
            String subtitle = Messages.getMessage("keyall-countdown-subtitle", "&fin &e%time%",
                    "amount", amountName, "crate", crateName, "time", formatDuration(left));

            for (Player online : Bukkit.getOnlinePlayers()) {
                Messages.sendActionBar(online, actionBar);
                if (finalTitleSeconds.contains(left)) {
                    online.sendTitle(title, subtitle, 0, 25, 5);
                    Messages.playSound(online, "keyall-tick", "BLOCK_NOTE_BLOCK_PLING", 0.8f, 1.2f);
                }
            }
        }, 0L, 20L);
        tasks.add(handle[0]);
    }

    private void giveKeys(Crate crate, int amount, boolean virtual, String crateName, String amountName) {
        int players = 0;
        for (Player online : Bukkit.getOnlinePlayers()) {
            // The physical-key flag passed on is the inverse of virtual.
            plugin.giveKeys(online.getUniqueId(), online.getName(), crate, amount, !virtual, null);
            online.sendTitle(Messages.getMessage("keyall-title", "&d&lKEYALL"),
                    Messages.getMessage("keyall-subtitle", "&fYou got &e%amount%x %crate% &fkey",
                            "amount", amountName, "crate", crateName), 5, 50, 10);
            Messages.playSound(online, "keyall-received", "ENTITY_PLAYER_LEVELUP", 1f, 1f);
            players++;
        }
        Messages.send(Bukkit.getConsoleSender(), "keyall-done",
                "%prefix%&fGave &e%amount%x %crate% &fkey to &e%players% &fplayer(s).",
                "amount", amountName, "crate", crateName, "players", String.valueOf(players));
    }

    /** Cancels every running countdown; returns how many were cancelled. */
    public int cancelAll() {
        int count = tasks.size();
        for (BukkitTask task : tasks) {
            task.cancel();
        }
        tasks.clear();
        return count;
    }

    private static String formatDuration(int seconds) {
        FileConfiguration config = DonutCrates.getInstance().getConfig();
        String minuteUnit = config.getString("messages.unit-minutes", "m");
        String secondUnit = config.getString("messages.unit-seconds", "s");
        // Example: 125 gives "2m 5s" and 59 gives "59s", using the unit strings from config.
        return seconds >= 60 ? (seconds / 60) + minuteUnit + " " + (seconds % 60) + secondUnit : seconds + secondUnit;
    }
}
