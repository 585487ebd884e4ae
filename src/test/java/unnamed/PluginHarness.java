/*
 * Base class for the plugin tests. Before each test it starts a StandInServer in a fresh temporary
 * folder and loads the plugin; after each test it disables the server. The helpers cover what
 * tests repeat: a command followed by one tick, polling tick by tick, reading recorded messages,
 * placing crates with rewards, and counting items.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;

import net.byebye.donutCrates.DonutCrates;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;
import standin.StandInServer;

/** Starts the plugin in the server stand-in, as the example does, in a folder of its own. */
abstract class PluginHarness {

    @TempDir
    File folder;
    StandInServer server;
    DonutCrates plugin;
    private boolean running;

    @BeforeEach
    void start() throws Exception {
        // Server output goes to a null stream. The plugins folder sits inside this test's own
        // folder.
        server = new StandInServer(new File(folder, "plugins"), new PrintStream(OutputStream.nullOutputStream()), 1);
        plugin = (DonutCrates) server.load(getClass().getClassLoader());
        running = true;
    }

    @AfterEach
    void stop() {
        if (running) server.disable();
        running = false;
    }

    /** Stops the plugin and starts it again in the same folder. */
    void restart() throws Exception {
        stop();
        start();
    }

    /** Links a key as an admin would; the licensing server is never reached. */
    void link() {
        server.dispatchCommand(server, "link test-key");
    }

    StandInPlayer admin() {
        // Linking first unlocks the plugin. Without a link, commands are refused, as the lifecycle
        // tests show.
        link();
        return server.join("Admin", true);
    }

    void run(CommandSender sender, String commandLine) {
        server.dispatchCommand(sender, commandLine);
        server.tick(1);
    }

    void await(BooleanSupplier condition) {
        // Polls for at most 3000 ticks; if the condition is still false, the final assert fails.
        for (int tick = 0; tick < 3000 && !condition.getAsBoolean(); tick++) server.tick(1);
        assertTrue(condition.getAsBoolean());
    }

    static String seen(StandInPlayer player) {
        synchronized (player.seen()) {
            return String.join("\n", player.seen());
        }
    }

    void awaitSeen(StandInPlayer player, String text) {
        await(() -> seen(player).contains(text));
    }

    String console() {
        synchronized (server.consoleSeen()) {
            return String.join("\n", server.consoleSeen());
        }
    }

    /** A crate at the block (x, 64, 0) with one reward for each item. */
    Crate crate(StandInPlayer admin, String name, int x, ItemStack... items) {
        // The create command uses the block the admin is looking at, so crates in one test need
        // different x values.
        server.look(admin, x, 64, 0);
        run(admin, "crates create " + name);
        Crate crate = plugin.getCrateManager().getCrate(name);
        for (ItemStack item : items) {
            String id = crate.nextRewardKey();
            crate.getRewards().put(id, new Reward(id, item, 10, false, true, new java.util.ArrayList<>(), null));
        }
        // The rewards went straight into the map, so the crate is saved again to write them out.
        plugin.getCrateManager().saveCrate(crate);
        return crate;
    }

    static String lore(ItemStack item) {
        return net.md_5.bungee.api.ChatColor.stripColor(String.valueOf(item.getItemMeta().getLore()));
    }

    int count(StandInPlayer player, org.bukkit.Material type) {
        int count = 0;
        for (ItemStack item : player.getInventory().getContents()) {
            if (item != null && item.getType() == type) count += item.getAmount();
        }
        return count;
    }
}
