/*
 * Parses the crates command's subcommands, checks that the sender may run each one, and passes the
 * actual work to the plugin's managers (crates, player data, keys, opener, keyall scheduler). The
 * link subcommand is forwarded to LinkCommand before the license check. Every other subcommand is
 * blocked while the license manager reports a lock. Admin subcommands also need the
 * donutcrates.admin permission. Player names are turned into UUIDs by resolvePlayer, which may
 * look the player up off the main thread and then hands the result back on the main thread. Tab
 * completion offers the same subcommands, filtered by permission and by argument position.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.byebye.donutCrates.DonutCrates;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

/**
 * Registered as both the executor and the tab completer, so onCommand and onTabComplete share the
 * plugin reference and the same subcommand names.
 */
public final class CratesCommand implements TabExecutor {

    private final DonutCrates plugin;
    /**
     * Receives only the words after link, so its own argument indexes start at zero.
     */
    private final LinkCommand linkCommand = new LinkCommand();

    public CratesCommand(DonutCrates plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Checked before the license lock, so a key can still be linked while the plugin is
        // locked. For example, /crates link ABC reaches LinkCommand as ["ABC"].
        if (args.length > 0 && args[0].equalsIgnoreCase("link")) {
            return linkCommand.onCommand(sender, command, label, Arrays.copyOfRange(args, 1, args.length));
        }
        // When denyIfLocked returns true it has already answered the sender, and returning true
        // stops Bukkit from also printing the plugin.yml usage text.
        if (plugin.getLicenseManager().denyIfLocked(sender)) {
            return true;
        }
        // With no arguments the help is shown. Locale.ROOT lower-casing makes subcommands
        // case-insensitive in any server locale, and unknown words reach the default branch and
        // also show help.
        String sub = args.length == 0 ? "help" : args[0].toLowerCase(Locale.ROOT);

        switch (sub) {
            case "keys" -> handleKeys(sender, args);
            case "preview" -> handlePreview(sender, args);
            case "claim" -> {
                if (sender instanceof Player p) plugin.getCrateOpener().claim(p);
                else sendPlayersOnly(sender);
            }
            case "key" -> {
                if (checkAdmin(sender)) handleKey(sender, args);
            }
            case "keyall" -> {
                if (checkAdmin(sender)) handleKeyAll(sender, args);
            }
            case "create" -> {
                if (checkAdmin(sender)) handleCreate(sender, args);
            }
            case "delete" -> {
                if (checkAdmin(sender)) handleDelete(sender, args);
            }
            case "edit" -> {
                if (checkAdmin(sender)) handleEdit(sender, args);
            }
            case "set", "setlocation" -> {
                if (checkAdmin(sender)) handleSet(sender, args);
            }
            case "remove", "removelocation" -> {
                if (checkAdmin(sender)) handleRemove(sender);
            }
            case "list" -> {
                if (checkAdmin(sender)) handleList(sender);
            }
            case "reload" -> {
                if (checkAdmin(sender)) {
                    plugin.reload();
                    Messages.send(sender, "reloaded", "%prefix%&aDonutCrates reloaded.");
                }
            }
            default -> sendHelp(sender, label);
        }
        // Every branch sends its own feedback, so true is returned even on bad input and Bukkit's
        // generic usage line never appears.
        return true;
    }

    /**
     * Sends the no-permission message itself, so callers only test the result and do nothing more
     * on false.
     */
    private boolean checkAdmin(CommandSender sender) {
        if (sender.hasPermission("donutcrates.admin")) return true;
        Messages.send(sender, "no-permission", "%prefix%&cYou do not have permission.");
        return false;
    }

    private void sendPlayersOnly(CommandSender sender) {
        Messages.send(sender, "players-only", "%prefix%&cOnly players can do that.");
    }

    /**
     * Returns null after the sender has already been told the crate is unknown, so callers just
     * return on null.
     */
    private Crate findCrate(CommandSender sender, String name) {
        Crate crate = plugin.getCrateManager().getCrate(name);
        if (crate == null) {
            Messages.send(sender, "unknown-crate", "%prefix%&cNo crate named &e%crate%&c.", "crate", name);
        }
        return crate;
    }

    /**
     * Uses the configured messages.help list when it exists; the admin extra lines from
     * messages.help-admin are read only in that case. Otherwise a built-in list is used. %label%
     * becomes the alias the sender typed, e.g. "crates" or a shorter alias.
     */
    private void sendHelp(CommandSender sender, String label) {
        FileConfiguration c = plugin.getConfig();
        boolean admin = sender.hasPermission("donutcrates.admin");
        if (c.isList("messages.help")) {
            for (String line : c.getStringList("messages.help")) {
                sender.sendMessage(TextFormat.colorize(line.replace("%label%", label)));
            }
            if (admin) {
                for (String line : c.getStringList("messages.help-admin")) {
                    sender.sendMessage(TextFormat.colorize(line.replace("%label%", label)));
                }
            }
        } else {
            List<String> lines = new ArrayList<>(List.of(
                    "&d&lDonutCrates",
                    label + " keys [player] &7- your keys",
                    label + " preview <crate> &7- see the rewards",
                    label + " claim &7- items that did not fit"));
            if (admin) {
                lines.addAll(List.of(
                        label + " key give|take <player> <crate> <amount> [virtual|physical]",
                        label + " keyall <crate> <amount> [delay seconds] &7| &ekeyall cancel",
                        label + " create <name> &7- the block you look at",
                        label + " edit <name> &7- rewards and chances",
                        label + " set <name> &7| &eremove &7- crate block you look at",
                        label + " delete <name> &7| &elist &7| &ereload &7| &elink <key>"));
            }
            for (String line : lines) sender.sendMessage(TextFormat.colorize(line));
        }
    }

    // === /crates keys ===

    private void handleKeys(CommandSender sender, String[] args) {
        // An admin who gives a name sees that player's keys, even when the player is offline. A
        // non-admin's extra argument is ignored, and they see their own keys. The loaded data is
        // unloaded again right after listing. Bukkit.getPlayer returns null when the player is
        // offline, so physical keys then count as zero.
        if (args.length >= 2 && sender.hasPermission("donutcrates.admin")) {
            resolvePlayer(sender, args[1], (uuid, name) ->
                    plugin.getPlayerDataManager().loadAsync(uuid).thenAccept(data -> {
                        sendKeysList(sender, name, data, Bukkit.getPlayer(uuid));
                        plugin.getPlayerDataManager().unload(data);
                    }));
            return;
        }
        if (sender instanceof Player p) {
            // Only cached data is used for the sender's own keys; a null result means loading has
            // not finished, and nothing is loaded here.
            PlayerData data = plugin.getPlayerDataManager().getCached(p.getUniqueId());
            if (data == null) {
                Messages.send(p, "data-loading", "%prefix%&cYour crate data is still loading, try again in a moment.");
                return;
            }
            sendKeysList(sender, p.getName(), data, p);
        } else {
            sendPlayersOnly(sender);
        }
    }

    private void sendKeysList(CommandSender sender, String name, PlayerData data, Player online) {
        Messages.send(sender, "keys-header", "%prefix%&fKeys of &e%player%&f:", "player", name);
        for (Crate crate : plugin.getCrateManager().getCrates()) {
            // Physical keys exist only as items, so they can be counted only in an online player's
            // inventory.
            int physical = online == null ? 0 : plugin.getKeyManager().countKeys(online.getInventory(), crate);
            // The default text is empty, so the wording of each line comes from messages.keys-line
            // in the config.
            Messages.send(sender, "keys-line", "",
                    "crate", TextFormat.colorize(crate.getDisplayName()),
                    "virtual", TextFormat.formatCompact(data.getAmount(crate.getId())),
                    "physical", TextFormat.formatCompact(physical));
        }
    }

    // === /crates preview ===

    private void handlePreview(CommandSender sender, String[] args) {
        if (!(sender instanceof Player p)) {
            sendPlayersOnly(sender);
            return;
        }
        if (args.length < 2) {
            Messages.send(sender, "usage-preview", "%prefix%&cUsage: /crates preview <crate>");
            return;
        }
        Crate crate = findCrate(sender, args[1]);
        // The crate lookup error is already sent. A player who is mid-opening is silently refused,
        // so no preview menu opens over the opening.
        if (crate == null || plugin.getCrateOpener().isOpening(p)) return;
        new CratePreviewMenu(plugin, p, crate).open(p);
    }

    // === /crates key give|take ===

    private void handleKey(CommandSender sender, String[] args) {
        // At least five words are needed, e.g. "key give Steve vote 3". The give/take word is
        // compared case-insensitively.
        if (args.length < 5 || (!args[1].equalsIgnoreCase("give") && !args[1].equalsIgnoreCase("take"))) {
            Messages.send(sender, "usage-key", "%prefix%&cUsage: /crates key give|take <player> <crate> <amount> [virtual|physical]");
            return;
        }
        boolean give = args[1].equalsIgnoreCase("give");
        Crate crate = findCrate(sender, args[3]);
        if (crate == null) return;
        int amount = NumberParser.parseWhole(args[4]);
        // Zero and negative results from parseWhole are rejected, so a take never adds keys.
        if (amount <= 0) {
            Messages.send(sender, "invalid-amount", "%prefix%&cThat is not a valid amount: &e%input%", "input", args[4]);
            return;
        }
        // The sixth word overrides the config default-key-type. Any value starting with "physical"
        // means physical; everything else, including typos, means virtual.
        String type = args.length >= 6 ? args[5].toLowerCase(Locale.ROOT)
                : plugin.getConfig().getString("default-key-type", "virtual").toLowerCase(Locale.ROOT);
        boolean physical = type.startsWith("physical");
        if (give) {
            // Physical keys need an exact-name online match, checked before resolvePlayer so no
            // offline lookup is started for a request that must fail.
            if (physical && Bukkit.getPlayerExact(args[2]) == null) {
                Messages.send(sender, "physical-offline", "%prefix%&cPhysical keys need the player online. Use virtual keys instead.");
                return;
            }
            resolvePlayer(sender, args[2], (uuid, name) ->
                    plugin.giveKeys(uuid, name, crate, amount, physical, sender));
        } else {
            // Take always works on the virtual balance, whatever key type was given. Math.min
            // clamps the amount: with a balance of 2 and an amount of 5, 2 are taken and 2 is
            // reported. The data is saved and then unloaded.
            resolvePlayer(sender, args[2], (uuid, name) ->
                    plugin.getPlayerDataManager().loadAsync(uuid).thenAccept(data -> {
                        int taken = Math.min(amount, data.getAmount(crate.getId()));
                        if (taken > 0) data.takeAmount(crate.getId(), taken);
                        plugin.getPlayerDataManager().save(data);
                        plugin.getPlayerDataManager().unload(data);
                        Messages.send(sender, "keys-taken", "%prefix%&fTook &e%amount% %crate% &fvirtual key(s) from &e%player%&f.",
                                "amount", String.valueOf(taken), "crate", TextFormat.colorize(crate.getDisplayName()), "player", name);
                    }));
        }
    }

    private void handleKeyAll(CommandSender sender, String[] args) {
        // Checked before the crate lookup, so a crate whose id is "cancel" cannot be targeted by
        // keyall.
        if (args.length >= 2 && args[1].equalsIgnoreCase("cancel")) {
            int cancelled = plugin.getKeyAllScheduler().cancelAll();
            Messages.send(sender, "keyall-cancelled", "%prefix%&fCancelled &e%amount% &fkeyall countdown(s).",
                    "amount", String.valueOf(cancelled));
            return;
        }
        if (args.length < 3) {
            Messages.send(sender, "usage-keyall", "%prefix%&cUsage: /crates keyall <crate> <amount> [delay seconds]");
            return;
        }
        Crate crate = findCrate(sender, args[1]);
        if (crate == null) return;
        int amount = NumberParser.parseWhole(args[2]);
        if (amount <= 0) {
            Messages.send(sender, "invalid-amount", "%prefix%&cThat is not a valid amount: &e%input%", "input", args[2]);
            return;
        }
        // Without a fourth word the keyall starts with no countdown.
        int delay = 0;
        if (args.length >= 4) {
            int parsed = NumberParser.parseWhole(args[3]);
            if (parsed < 0 && !args[3].equals("0")) {
                Messages.send(sender, "invalid-amount", "%prefix%&cThat is not a valid amount: &e%input%", "input", args[3]);
                return;
            }
            // Math.max keeps the delay at zero or above before it reaches the scheduler.
            delay = Math.max(0, parsed);
        }
        // The keyall key type comes only from keyall.key-type in the config, not from the command.
        // The scheduler receives the inverse, true meaning virtual.
        boolean physical = plugin.getConfig().getString("keyall.key-type", "virtual")
                .toLowerCase(Locale.ROOT).startsWith("physical");
        plugin.getKeyAllScheduler().startKeyAll(crate, amount, delay, !physical);
        Messages.send(sender, "keyall-queued", "%prefix%&fKeyall started: &e%amount%x %crate%&f, in &e%time%s&f.",
                "amount", String.valueOf(amount), "crate", TextFormat.colorize(crate.getDisplayName()), "time", String.valueOf(delay));
    }

    /** Resolves a player name to a UUID, asynchronously when the player must be looked up. */
    private void resolvePlayer(CommandSender sender, String name, BiConsumer<UUID, String> callback) {
        // An exact online name match is resolved at once on the caller's thread, using the
        // player's real name casing.
        Player online = Bukkit.getPlayerExact(name);
        if (online != null) {
            callback.accept(online.getUniqueId(), online.getName());
            return;
        }
        // getOfflinePlayer by name may block, so it runs off the main thread. Both the
        // unknown-player reply and the callback run back on the main thread through runTask. A
        // name that has never joined gets the message, and the callback is skipped.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            OfflinePlayer offline = Bukkit.getOfflinePlayer(name);
            boolean known = offline.hasPlayedBefore() || offline.isOnline();
            Bukkit.getScheduler().runTask(plugin, () -> {
                if (!known) {
                    Messages.send(sender, "unknown-player", "%prefix%&cNo player named &e%player% &chas played here.", "player", name);
                    return;
                }
                // Falls back to the typed name when the offline profile has no stored name.
                callback.accept(offline.getUniqueId(), offline.getName() != null ? offline.getName() : name);
            });
        });
    }

    // === admin crate management ===

    private Block findTargetCrateBlock(CommandSender sender) {
        if (!(sender instanceof Player p)) {
            sendPlayersOnly(sender);
            return null;
        }
        // Returns null when no block lies within 6 blocks. An air result is also treated as no
        // target.
        Block target = p.getTargetBlockExact(6);
        if (target == null || target.getType().isAir()) {
            Messages.send(sender, "look-at-block", "%prefix%&cLook at a block (within 6 blocks) first.");
            return null;
        }
        return target;
    }

    private void handleCreate(CommandSender sender, String[] args) {
        if (args.length < 2) {
            Messages.send(sender, "usage-create", "%prefix%&cUsage: /crates create <name>  &7(look at the crate block)");
            return;
        }
        // Crate ids are stored lower case, so "Vote" and "vote" produce the same crate and the
        // existence check catches duplicates.
        String name = args[1].toLowerCase(Locale.ROOT);
        if (!CrateManager.crateNamePattern.matcher(name).matches()) {
            Messages.send(sender, "invalid-name", "%prefix%&cUse only letters, numbers, _ and - (max 32).");
            return;
        }
        if (plugin.getCrateManager().getCrate(name) != null) {
            Messages.send(sender, "crate-exists", "%prefix%&cA crate named &e%crate% &calready exists.", "crate", name);
            return;
        }
        Block block = findTargetCrateBlock(sender);
        if (block == null) return;
        // A block can belong to only one crate. This check comes before createCrate, so no crate
        // is created when the block is taken.
        Crate occupied = plugin.getCrateManager().getCrateAt(block);
        if (occupied != null) {
            Messages.send(sender, "block-taken", "%prefix%&cThat block is already the &e%crate% &ccrate.", "crate", occupied.getId());
            return;
        }
        Crate crate = plugin.getCrateManager().createCrate(name);
        // The location is added, then the index is rebuilt so getCrateAt finds the block straight
        // away, and then the crate is saved with its first location.
        crate.getLocations().add(CrateLocation.of(block));
        plugin.getCrateManager().rebuildLocationIndex();
        plugin.getCrateManager().saveCrate(crate);
        Messages.send(sender, "crate-created", "%prefix%&aCreated crate &e%crate%&a. Add rewards with &e/crates edit %crate%&a.", "crate", name);
    }

    private void handleDelete(CommandSender sender, String[] args) {
        if (args.length < 2) {
            Messages.send(sender, "usage-delete", "%prefix%&cUsage: /crates delete <name>");
            return;
        }
        Crate crate = findCrate(sender, args[1]);
        if (crate == null) return;
        plugin.getCrateManager().deleteCrate(crate);
        Messages.send(sender, "crate-deleted", "%prefix%&fDeleted crate &e%crate% &7(file moved to crates/deleted/).", "crate", crate.getId());
    }

    private void handleEdit(CommandSender sender, String[] args) {
        if (!(sender instanceof Player p)) {
            sendPlayersOnly(sender);
            return;
        }
        if (args.length < 2) {
            Messages.send(sender, "usage-edit", "%prefix%&cUsage: /crates edit <name>");
            return;
        }
        Crate crate = findCrate(sender, args[1]);
        // Same guard as preview: the editor is not opened while the player is opening a crate.
        if (crate == null || plugin.getCrateOpener().isOpening(p)) return;
        new CrateEditorMenu(plugin, p, crate).open(p);
    }

    private void handleSet(CommandSender sender, String[] args) {
        if (args.length < 2) {
            Messages.send(sender, "usage-set", "%prefix%&cUsage: /crates set <name>  &7(look at the block)");
            return;
        }
        Crate crate = findCrate(sender, args[1]);
        if (crate == null) return;
        Block block = findTargetCrateBlock(sender);
        if (block == null) return;
        // A block already used by any crate is refused, including one used by this same crate, so
        // no location is stored twice.
        Crate occupied = plugin.getCrateManager().getCrateAt(block);
        if (occupied != null) {
            Messages.send(sender, "block-taken", "%prefix%&cThat block is already the &e%crate% &ccrate.", "crate", occupied.getId());
            return;
        }
        crate.getLocations().add(CrateLocation.of(block));
        plugin.getCrateManager().rebuildLocationIndex();
        plugin.getCrateManager().saveCrate(crate);
        Messages.send(sender, "location-set", "%prefix%&aThat block is now a &e%crate% &acrate.", "crate", crate.getId());
    }

    /**
     * Needs no crate name, because the targeted block identifies the crate. Only that one location
     * is removed, and the crate itself is kept even with none left.
     */
    private void handleRemove(CommandSender sender) {
        Block block = findTargetCrateBlock(sender);
        if (block == null) return;
        Crate crate = plugin.getCrateManager().getCrateAt(block);
        if (crate == null) {
            Messages.send(sender, "not-a-crate", "%prefix%&cThat block is not a crate.");
            return;
        }
        // CrateLocation.of builds a value from the block that must match the stored entry for
        // remove to succeed. The index is then rebuilt so the block stops acting as a crate before
        // the save.
        crate.getLocations().remove(CrateLocation.of(block));
        plugin.getCrateManager().rebuildLocationIndex();
        plugin.getCrateManager().saveCrate(crate);
        Messages.send(sender, "location-removed", "%prefix%&fThat block is no longer a &e%crate% &fcrate.", "crate", crate.getId());
    }

    private void handleList(CommandSender sender) {
        Messages.send(sender, "list-header", "%prefix%&fCrates:");
        for (Crate crate : plugin.getCrateManager().getCrates()) {
            // The default is empty, so the line's wording comes from messages.list-line. The pair
            // with the empty key fills %% with the crate id.
            Messages.send(sender, "list-line", "",
                    "", crate.getId(),
                    "crate", TextFormat.colorize(crate.getDisplayName()),
                    "rewards", String.valueOf(crate.getRewards().size()),
                    "locations", String.valueOf(crate.getLocations().size()));
        }
    }

    // === tab completion ===

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // Suggestions depend on which word is being typed. Admin-only subcommands and values are
        // offered only to holders of donutcrates.admin.
        boolean admin = sender.hasPermission("donutcrates.admin");
        List<String> options = new ArrayList<>();
        if (args.length == 1) {
            options.addAll(List.of("keys", "preview", "claim"));
            if (admin) options.addAll(List.of("key", "keyall", "create", "delete", "edit", "set", "remove", "list", "reload", "link"));
        } else {
            String sub = args[0].toLowerCase(Locale.ROOT);
            if (args.length == 2) {
                switch (sub) {
                    case "preview" -> options.addAll(cratesNames());
                    // Other players' names are suggested only to admins, since only they can look
                    // up another player's keys.
                    case "keys" -> { if (admin) options.addAll(onlinePlayerNames()); }
                    case "key" -> { if (admin) options.addAll(List.of("give", "take")); }
                    case "keyall" -> {
                        if (admin) {
                            options.addAll(cratesNames());
                            options.add("cancel");
                        }
                    }
                    // Remove gets no name suggestions because it takes no argument.
                    case "delete", "edit", "set", "setlocation" -> { if (admin) options.addAll(cratesNames()); }
                    default -> {}
                }
            } else if (admin && sub.equals("key")) {
                // Word positions follow the key usage: 3 is the player, 4 the crate, 5 the amount,
                // and 6 the key type.
                if (args.length == 3) options.addAll(onlinePlayerNames());
                else if (args.length == 4) options.addAll(cratesNames());
                else if (args.length == 5) options.addAll(List.of("1", "5", "10", "64"));
                else if (args.length == 6) options.addAll(List.of("virtual", "physical"));
            } else if (admin && sub.equals("keyall")) {
                if (args.length == 3) options.addAll(List.of("1", "3", "5"));
                else if (args.length == 4) options.addAll(List.of("0", "10", "30", "60"));
            }
        }
        // Keeps options whose lower case starts with the last word typed; for example "ke" keeps
        // keys, key and keyall. An empty last word keeps every option.
        String typed = args[args.length - 1].toLowerCase(Locale.ROOT);
        List<String> matches = new ArrayList<>();
        for (String option : options) {
            if (option.toLowerCase(Locale.ROOT).startsWith(typed)) matches.add(option);
        }
        return matches;
    }

    private List<String> cratesNames() {
        List<String> names = new ArrayList<>();
        // Returns crate ids, not display names, because the command handlers look crates up by id.
        for (Crate crate : plugin.getCrateManager().getCrates()) names.add(crate.getId());
        return names;
    }

    private List<String> onlinePlayerNames() {
        List<String> names = new ArrayList<>();
        // Only online players are listed, even though give and take can resolve offline players by
        // name.
        for (Player p : Bukkit.getOnlinePlayers()) names.add(p.getName());
        return names;
    }
}
