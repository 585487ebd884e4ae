package unnamed;

import net.byebye.donutCrates.DonutCrates;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/** /link <key> and /crates link <key>: sets the licence key and says whether it was accepted. */
public final class LinkCommand implements CommandExecutor {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("donutcrates.admin")) {
            Messages.send(sender, "no-permission", "%prefix%&cYou do not have permission.");
            return true;
        }
        if (args.length < 1) {
            Messages.send(sender, "usage-link", "%prefix%&cUsage: /link <key>");
            return true;
        }
        LicenseManager licenseManager = DonutCrates.getInstance().getLicenseManager();
        Messages.send(sender, "link-checking", "%prefix%&fChecking the license key...");
        licenseManager.setLicenseKey(args[0], accepted -> {
            if (accepted) {
                Messages.send(sender, "link-accepted", "%prefix%&aThe license key was accepted.");
            } else {
                Messages.send(sender, "link-rejected", "%prefix%&cThe license key was not accepted: &f%reason%",
                        "reason", licenseManager.getStatusMessage());
            }
        });
        return true;
    }
}
