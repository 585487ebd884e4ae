package net.byebye.donutCrates;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

import unnamed.Crate;
import unnamed.CrateBlockListener;
import unnamed.CrateDataListener;
import unnamed.CrateManager;
import unnamed.CrateOpener;
import unnamed.CratesCommand;
import unnamed.JoinNotifier;
import unnamed.KeyAllScheduler;
import unnamed.KeyManager;
import unnamed.LicenseManager;
import unnamed.LinkCommand;
import unnamed.MenuListener;
import unnamed.Messages;
import unnamed.PlayerDataManager;
import unnamed.TextFormat;

/** The plugin: creates its parts, registers its commands and listeners, and checks the licence. */
public final class DonutCrates extends JavaPlugin {

    private static DonutCrates instance;

    private ExecutorService executor;
    private LicenseManager licenseManager;
    private CrateManager crateManager;
    private PlayerDataManager playerDataManager;
    private KeyManager keyManager;
    private KeyAllScheduler keyAllScheduler;
    private CrateOpener crateOpener;

    public static DonutCrates getInstance() {
        return instance;
    }

    @Override
    public void onEnable() {
        instance = this;
        saveDefaultConfig();
        executor = Executors.newSingleThreadExecutor();
        licenseManager = new LicenseManager();
        crateManager = new CrateManager(this);
        playerDataManager = new PlayerDataManager(this);
        keyManager = new KeyManager(this);
        keyAllScheduler = new KeyAllScheduler(this);
        crateOpener = new CrateOpener(this);

        CratesCommand cratesCommand = new CratesCommand(this);
        getCommand("crates").setExecutor(cratesCommand);
        getCommand("crates").setTabCompleter(cratesCommand);
        getCommand("link").setExecutor(new LinkCommand());

        PluginManager pluginManager = Bukkit.getPluginManager();
        pluginManager.registerEvents(new CrateDataListener(this), this);
        pluginManager.registerEvents(new JoinNotifier(), this);
        pluginManager.registerEvents(new MenuListener(), this);
        pluginManager.registerEvents(new CrateBlockListener(this), this);

        licenseManager.validate(true);
        licenseManager.startSharedWatch();
    }

    @Override
    public void onDisable() {
        keyAllScheduler.cancelAll();
        crateOpener.cancelAllSessions();
        playerDataManager.saveAll();
        // The data files are written before the server goes on.
        executor.shutdown();
        try {
            executor.awaitTermination(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Reads config.yml and the crate files again. */
    public void reload() {
        reloadConfig();
        crateManager.loadCrates();
    }

    /**
     * Virtual keys are added to the player's data, online or not; physical keys are key items put
     * into the online player's inventory, the overflow handled as a reward's. The sender, where there
     * is one, is told.
     */
    public void giveKeys(UUID uuid, String name, Crate crate, int amount, boolean physical, CommandSender sender) {
        playerDataManager.loadAsync(uuid).thenAccept(data -> {
            Player online = Bukkit.getPlayer(uuid);
            boolean asItems = physical && online != null;
            if (asItems) {
                crateOpener.giveItem(online, data, keyManager.createKey(crate, amount));
            } else {
                data.addAmount(crate.getId(), amount);
            }
            playerDataManager.save(data);
            playerDataManager.unload(data);
            if (sender != null) {
                Messages.send(sender, "keys-given", "%prefix%&fGave &e%amount% %crate% &f%type% key(s) to &e%player%&f.",
                        "amount", TextFormat.formatCompact(amount), "crate", TextFormat.colorize(crate.getDisplayName()),
                        "type", asItems ? "physical" : "virtual", "player", name);
            }
        });
    }

    public LicenseManager getLicenseManager() {
        return licenseManager;
    }

    public CrateManager getCrateManager() {
        return crateManager;
    }

    public PlayerDataManager getPlayerDataManager() {
        return playerDataManager;
    }

    public KeyManager getKeyManager() {
        return keyManager;
    }

    public KeyAllScheduler getKeyAllScheduler() {
        return keyAllScheduler;
    }

    public CrateOpener getCrateOpener() {
        return crateOpener;
    }

    /** The executor on which player data files are read and written. */
    public ExecutorService getExecutor() {
        return executor;
    }
}
