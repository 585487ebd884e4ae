/*
 * Drives crate openings through the preview menu of the vote crate, then checks what players and
 * the console saw, what inventories hold, key counts and saved data. Each test builds its crate
 * with the harness, gives keys by command and clicks the open slot through clickOpen. Animated
 * openings are awaited tick by tick with awaitSeen. Openings with animation.enabled off are
 * checked straight after the click. Config values are changed in memory between steps, so later
 * clicks see them. The last test quits in the middle of an opening and rejoins, following the
 * reward through the player's data file.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

/** Opening crates, the claim queue and rewards left pending. */
class CrateOpeningTest extends PluginHarness {

    /**
     * Slot 40 of the preview menu is where every test clicks to open. The click type picks one key
     * or all of them, as the shift-click test shows. The single tick lets work queued for the next
     * tick run before the caller asserts.
     */
    private void clickOpen(StandInPlayer player, ClickType click) {
        run(player, "crates preview vote");
        server.click(player, 40, click, false);
        server.tick(1);
    }

    @Test
    void openingRunsTheReelAndDeliversItemCommandsAndBroadcast() {
        StandInPlayer admin = admin();
        StandInPlayer bob = server.join("Bob", false);
        Crate crate = crate(admin, "vote", 1, new ItemStack(Material.DIAMOND, 2));
        // With the fourth argument true and the fifth false, the test expects three results: a
        // broadcast that Bob sees, the command run with %player% filled in, and no emerald in the
        // inventory.
        crate.getRewards().put("2", new Reward("2", new ItemStack(Material.EMERALD), 10, true, false, List.of("/say hi %player%"), "&6Jackpot"));
        // Weight 0 takes the diamond reward out of the roll, so the jackpot is the only possible
        // result.
        crate.getRewards().get("1").setWeight(0);
        run(admin, "crates key give Admin vote 1");
        clickOpen(admin, ClickType.LEFT);
        // The menu title shows in small capitals right after the click, while the reel is still
        // running.
        assertTrue(seen(admin).contains("menu: ᴏᴘᴇɴɪɴɢ..."));
        assertTrue(plugin.getCrateOpener().isOpening(admin));
        awaitSeen(admin, "You won Jackpot from the vote!");
        assertTrue(seen(bob).contains("Admin won Jackpot from the vote!"));
        // StandInServer knows no say command, so this console line shows that the reward command
        // was dispatched with its slash kept and %player% replaced by Admin.
        assertTrue(console().contains("Unknown command: /say hi Admin"));
        assertEquals(0, count(admin, Material.EMERALD));
        // The opening spent the one virtual key.
        assertEquals(0, plugin.getPlayerDataManager().getCached(admin.getUniqueId()).getAmount("vote"));
    }

    @Test
    void openingWithoutAnimationTakesThePhysicalKeyAndGivesAtOnce() {
        StandInPlayer admin = admin();
        crate(admin, "vote", 1, new ItemStack(Material.DIAMOND, 2));
        // With the animation off, the reward arrives within the click and its single tick, so the
        // assertions need no waiting.
        plugin.getConfig().set("animation.enabled", false);
        run(admin, "crates key give Admin vote 1 physical");
        assertEquals(1, count(admin, Material.TRIPWIRE_HOOK));
        clickOpen(admin, ClickType.LEFT);
        assertEquals(2, count(admin, Material.DIAMOND));
        // The opening took the physical hook out of the inventory.
        assertEquals(0, count(admin, Material.TRIPWIRE_HOOK));
        assertTrue(seen(admin).contains("You won 2x Diamond"));
    }

    @Test
    void shiftClickOpensAllKeysUpToTheLimitWithASummary() {
        StandInPlayer admin = admin();
        crate(admin, "vote", 1, new ItemStack(Material.DIAMOND));
        // Five keys against a limit of three: three keys open, three diamonds are given, and 5 - 3
        // = 2 keys stay.
        plugin.getConfig().set("open-all-limit", 3);
        run(admin, "crates key give Admin vote 5");
        clickOpen(admin, ClickType.SHIFT_LEFT);
        // Passing the log as the failure message prints everything the player saw if the check
        // fails.
        assertTrue(seen(admin).contains("You opened 3 vote keys:\nchat:  - Diamond (x3)"), seen(admin));
        assertTrue(seen(admin).contains("Opened the maximum of 3 at once."));
        assertEquals(3, count(admin, Material.DIAMOND));
        assertEquals(2, plugin.getPlayerDataManager().getCached(admin.getUniqueId()).getAmount("vote"));
    }

    @Test
    void noKeyKnocksBackAndAnEmptyCrateSaysSo() {
        StandInPlayer admin = admin();
        Crate crate = crate(admin, "vote", 1);
        clickOpen(admin, ClickType.LEFT);
        assertTrue(seen(admin).contains("This crate has no rewards yet."));
        // Once the crate has a weighted reward, the second click gets past the empty-crate check
        // and stops at the missing key.
        crate.getRewards().put("1", new Reward("1", new ItemStack(Material.DIAMOND), 1, false, true, List.of(), null));
        clickOpen(admin, ClickType.LEFT);
        assertTrue(seen(admin).contains("You need a vote key to open this crate."));
        // The expected knock-back, as the player records it in x,y,z form.
        assertTrue(seen(admin).contains("pushed: 0.00,0.25,-0.60"));
        assertFalse(plugin.getCrateOpener().isOpening(admin));
    }

    @Test
    void fullInventoryQueuesWhatDidNotFitUntilClaimed() {
        StandInPlayer admin = admin();
        crate(admin, "vote", 1, new ItemStack(Material.DIAMOND));
        plugin.getConfig().set("animation.enabled", false);
        plugin.getConfig().set("full-inventory", "QUEUE");
        run(admin, "crates claim");
        assertTrue(seen(admin).contains("You have nothing to claim."));
        // 2304 stone, 36 full stacks of 64, leaves no room for the won diamond, so the test
        // expects it in the claim queue.
        admin.getInventory().addItem(new ItemStack(Material.STONE, 36 * 64));
        run(admin, "crates key give Admin vote 1");
        clickOpen(admin, ClickType.LEFT);
        assertTrue(seen(admin).contains("Your inventory is full. Use /crates claim to get the rest."));
        // Emptying one slot leaves room for exactly the one queued stack.
        admin.getInventory().setItem(7, null);
        run(admin, "crates claim");
        assertTrue(seen(admin).contains("Claimed 1 item stack(s). 0 left."));
        assertEquals(1, count(admin, Material.DIAMOND));
    }

    @Test
    void rewardOfAnOpeningCutOffByQuittingIsDeliveredAfterTheNextJoin() throws Exception {
        StandInPlayer admin = admin();
        crate(admin, "vote", 1, new ItemStack(Material.DIAMOND));
        // Two keys: one for the opening cut off by quitting, one for the click after rejoining.
        run(admin, "crates key give Admin vote 2");
        clickOpen(admin, ClickType.LEFT);
        server.quit(admin);
        // The quit comes in the middle of the reel, so the test expects the unfinished reward to
        // be saved as pending rather than given.
        server.tick(5);
        File file = new File(plugin.getDataFolder(), "data/" + admin.getUniqueId() + ".yml");
        // The data file is written while ticks run, so the test polls until the file exists and
        // mentions pending.
        await(() -> file.isFile() && read(file).contains("pending"));
        assertEquals(0, count(admin, Material.DIAMOND));

        server.join("Admin", true);
        clickOpen(admin, ClickType.LEFT);
        // After the rejoin, the saved reward arrives: this message appears and one diamond is in
        // the inventory. Meanwhile the new opening is still running.
        awaitSeen(admin, "You received 1 crate reward(s) from your last session.");
        assertEquals(1, count(admin, Material.DIAMOND));
        assertTrue(plugin.getCrateOpener().isOpening(admin));
    }

    private static String read(File file) {
        try {
            return Files.readString(file.toPath());
        } catch (java.io.IOException e) {
            // A missing or unreadable file reads as having no text, so the await above keeps
            // polling instead of failing with an exception.
            return "";
        }
    }
}
