/*
 * Covers the plugin's start and stop and its licence lock. The key in config.yml decides whether
 * commands, menu clicks and join notices are locked. The link command writes the key both into the
 * config and into a shared key file, and the plugin also picks up keys written into that file by
 * hand. Further tests check the help text for each permission, a reload that rereads edited config
 * and crate files, and tab completion.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

/** Start and stop, the licence lock, help, reload and tab completion. */
class PluginLifecycleTest extends PluginHarness {

    @Test
    void startLocksWithoutKeyAndStopCompletesOpeningsAndSavesData() throws Exception {
        // Out of the box, the configured key starts with PUT and the console reports the lock.
        assertTrue(plugin.getConfig().getString("license-key").startsWith("PUT"));
        assertTrue(console().contains("DONUTCRATES LOCKED"));
        StandInPlayer admin = admin();
        crate(admin, "vote", 1, new ItemStack(Material.DIAMOND));
        run(admin, "crates key give Admin vote 2");
        run(admin, "crates preview vote");
        server.click(admin, 40, org.bukkit.event.inventory.ClickType.LEFT, false);
        // Two ticks, so the opening has begun before stop is called.
        server.tick(2);
        assertTrue(plugin.getCrateOpener().isOpening(admin));

        // Stopping in the middle of an opening finishes it: the diamond is in the inventory, and
        // the file keeps one key and no pending reward.
        stop();
        assertEquals(1, count(admin, Material.DIAMOND));
        String data = Files.readString(new File(plugin.getDataFolder(), "data/" + admin.getUniqueId() + ".yml").toPath());
        // Passing the file's text as the failure message prints it if the check fails.
        assertTrue(data.contains("vote: 1") && !data.contains("pending"), data);
    }

    @Test
    void lockedPluginRefusesCommandsAndTellsAdminsOnJoin() {
        // Without a link, the plugin stays locked.
        StandInPlayer admin = server.join("Admin", true);
        StandInPlayer player = server.join("Bob", false);
        assertTrue(seen(admin).contains("DONUTCRATES LOCKED"));
        // Only the admin is told about the lock on joining.
        assertFalse(seen(player).contains("LOCKED"));
        run(player, "crates keys");
        assertTrue(seen(player).contains("No license key is set in config.yml."));
        assertFalse(seen(player).contains("Keys of"));
    }

    @Test
    void linkSetsTheKeyInConfigAndTheSharedFile() throws Exception {
        StandInPlayer admin = server.join("Admin", true);
        StandInPlayer player = server.join("Bob", false);
        run(player, "link some-key");
        assertTrue(seen(player).contains("You do not have permission."));
        run(admin, "link");
        // A link command with no key only prints its usage.
        assertTrue(seen(admin).contains("Usage: /link <key>"));

        run(admin, "crates link some-key");
        // The licensing server cannot be reached here, yet the key is still written into the
        // config and the shared file, as the next lines check.
        awaitSeen(admin, "The license key was not accepted: Could not reach the licensing server");
        assertEquals("some-key", plugin.getConfig().getString("license-key"));
        File shared = new File(folder, "plugins/ExampleLicense/key.txt");
        assertEquals("some-key", Files.readString(shared.toPath()).trim());
        // Help still prints after the key was not accepted.
        run(admin, "crates");
        assertTrue(seen(admin).contains("crates create <name>"));
    }

    @Test
    void keyWrittenIntoTheSharedFileIsPickedUp() throws Exception {
        File shared = new File(folder, "plugins/ExampleLicense/key.txt");
        shared.getParentFile().mkdirs();
        Files.writeString(shared.toPath(), "hand-written-key\n");
        // The plugin finds the file only as ticks pass, so it gets 200 ticks and then further
        // polling.
        server.tick(200);
        await(() -> console().contains("Picked up the shared license key"));
        assertEquals("hand-written-key", plugin.getConfig().getString("license-key"));
        // A key taken from the file is enough to lift the lock here.
        assertFalse(plugin.getLicenseManager().isLocked());
    }

    @Test
    void menuClickWhileLockedClosesTheMenu() {
        StandInPlayer admin = admin();
        crate(admin, "vote", 1, new ItemStack(Material.DIAMOND));
        run(admin, "crates preview vote");
        // The key is set back to its default only after the menu opened, so the lock hits the
        // click itself.
        plugin.getConfig().set("license-key", "PUT YOUR LICENSE KEY HERE");
        server.click(admin, 40, org.bukkit.event.inventory.ClickType.LEFT, false);
        server.tick(2);
        assertTrue(seen(admin).contains("DONUTCRATES LOCKED"));
        // The top inventory no longer has a holder, which the test takes to mean the crate menu
        // was closed.
        assertNull(admin.getOpenInventory().getTopInventory().getHolder());
        assertFalse(plugin.getCrateOpener().isOpening(admin));
    }

    @Test
    void helpListsAdminLinesOnlyForAdmins() {
        StandInPlayer admin = admin();
        StandInPlayer player = server.join("Bob", false);
        run(player, "crates");
        // An unknown subcommand prints the help too.
        run(admin, "crates whatever");
        assertTrue(seen(player).contains("crates preview <crate>"));
        assertFalse(seen(player).contains("create <name>"));
        assertTrue(seen(admin).contains("crates create <name>"));
        run(player, "crates reload");
        assertTrue(seen(player).contains("You do not have permission."));
    }

    @Test
    void reloadReadsConfigAndCrateFilesAgain() throws Exception {
        StandInPlayer admin = admin();
        crate(admin, "vote", 1);
        File file = new File(plugin.getDataFolder(), "crates/vote.yml");
        Files.writeString(file.toPath(), Files.readString(file.toPath()).replace("display-name: vote", "display-name: Vote Crate"));
        // The config is replaced by a minimal one, whose prefix then shows up in the reload reply.
        Files.writeString(new File(plugin.getDataFolder(), "config.yml").toPath(), "license-key: test-key\nmessages:\n  prefix: '[C] '\n");
        run(admin, "crates reload");
        assertTrue(seen(admin).contains("[C] DonutCrates reloaded."));
        assertEquals("Vote Crate", plugin.getCrateManager().getCrate("vote").getDisplayName());
    }

    @Test
    void tabCompletesByPermission() {
        StandInPlayer admin = admin();
        StandInPlayer player = server.join("Bob", false);
        crate(admin, "vote", 1);
        // Suggestions follow permission: a plain player gets only keys, and keyall offers him
        // nothing. For the admin, names come from online players and crate names from the crates
        // created.
        assertEquals(List.of("keys", "key", "keyall"), server.tabComplete(admin, "crates ke"));
        assertEquals(List.of("keys"), server.tabComplete(player, "crates ke"));
        assertEquals(List.of("Bob"), server.tabComplete(admin, "crates key give B"));
        assertEquals(List.of("vote"), server.tabComplete(admin, "crates key give Bob v"));
        assertEquals(List.of("vote", "cancel"), server.tabComplete(admin, "crates keyall "));
        assertEquals(List.of(), server.tabComplete(player, "crates keyall "));
    }
}
