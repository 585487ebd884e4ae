package unnamed;

import java.util.concurrent.TimeUnit;

import net.byebye.donutCrates.DonutCrates;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/** Loads data before a player enters, delivers fallbacks after join, unloads on quit. */
public final class CrateDataListener implements Listener {

    private final DonutCrates plugin;

    public CrateDataListener(DonutCrates plugin) {
        this.plugin = plugin;
    }

    /**
     * Wait for the data fetch on the async login thread so that the join
     * sees keys, pending rewards and queued items already in memory. Best
     * effort: after 10s (or any failure) the player is let in and the data
     * loads on join anyway.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPreLogin(AsyncPlayerPreLoginEvent event) {
        // At MONITOR priority the login result is final. Denied logins load no data.
        if (event.getLoginResult() != AsyncPlayerPreLoginEvent.Result.ALLOWED) {
            return;
        }
        try {
            // This blocks only the async login thread, at most 10 seconds per player, never the
            // main thread.
            plugin.getPlayerDataManager().loadAsync(event.getUniqueId()).get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            plugin.getLogger().warning("Crate data of " + event.getName()
                    + " was not ready at login; it loads on join.");
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // At least one tick. The default of 40 ticks is two seconds after join.
        long deliveryDelay = Math.max(1L, plugin.getConfig().getLong("pending-delivery-delay-ticks", 40));

        // thenAccept may complete off the main thread; runTaskLater brings delivery back onto it.
        plugin.getPlayerDataManager().loadAsync(player.getUniqueId()).thenAccept(ignored -> Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // The player may have left during the delay. While locked, pending rewards stay
            // stored.
            if (!player.isOnline() || plugin.getLicenseManager().isLocked()) {
                return;
            }
            plugin.getCrateOpener().deliverPending(player);
            PlayerData loaded = plugin.getPlayerDataManager().getCached(player.getUniqueId());
            if (loaded != null && !loaded.getQueued().isEmpty()) {
                Messages.send(player, "claim-reminder", "%prefix%&fYou have &e%amount% &fqueued crate item(s). Use &e/crates claim&f.",
                        "amount", String.valueOf(loaded.getQueued().size()));
            }
        }, deliveryDelay));
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        // A running animation is aborted before the data below is saved.
        plugin.getCrateOpener().cancelSession(player);

        PlayerData data = plugin.getPlayerDataManager().getCached(player.getUniqueId());
        // Nothing loaded means nothing to save or unload.
        if (data == null) {
            return;
        }
        plugin.getPlayerDataManager().save(data);
        // Unload two ticks after the save.
        Bukkit.getScheduler().runTaskLater(plugin, () -> plugin.getPlayerDataManager().unload(data), 2L);
    }
}
