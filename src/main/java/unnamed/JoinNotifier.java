/*
 * On join, while the license manager reports a lock, sends its lock message to players with the
 * donutcrates.admin permission; other players get nothing.
 */
package unnamed;

import net.byebye.donutCrates.DonutCrates;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class JoinNotifier implements Listener {

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        // Only admins are told that crates are locked.
        if (DonutCrates.getInstance().getLicenseManager().isLocked()
                && event.getPlayer().hasPermission("donutcrates.admin")) {
            DonutCrates.getInstance().getLicenseManager().sendLockMessage(event.getPlayer());
        }
    }
}
