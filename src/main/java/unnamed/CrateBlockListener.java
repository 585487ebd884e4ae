package unnamed;

import net.byebye.donutCrates.DonutCrates;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;

/** A right-click with the main hand on a crate block opens that crate's preview. */
public final class CrateBlockListener implements Listener {

    private final DonutCrates plugin;

    public CrateBlockListener(DonutCrates plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK || event.getHand() != EquipmentSlot.HAND) {
            return;
        }
        Crate crate = plugin.getCrateManager().getCrateAt(event.getClickedBlock());
        if (crate == null) {
            return;
        }
        event.setCancelled(true);
        Player player = event.getPlayer();
        // The same checks as /crates preview.
        if (plugin.getLicenseManager().denyIfLocked(player) || plugin.getCrateOpener().isOpening(player)) {
            return;
        }
        new CratePreviewMenu(plugin, player, crate).open(player);
    }
}
