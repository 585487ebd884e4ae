/*
 * Checks key handling in two ways: through the crates key, keys and keyall commands, and directly
 * through KeyManager. It covers virtual keys held in player data, physical tripwire-hook items,
 * offline targets, typed amounts and timed keyall countdowns. Most checks read the messages a
 * player saw. The keyall test advances the server clock to land just before and just after a
 * countdown ends.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

/** Giving, taking and listing keys, physical key items, and keyall. */
class KeysTest extends PluginHarness {

    @Test
    void giveTakeAndListVirtualAndPhysicalKeys() {
        StandInPlayer admin = admin();
        crate(admin, "vote", 1);
        run(admin, "crates key give Admin vote 3");
        run(admin, "crates key give Admin vote 2 physical");
        // Only the virtual count drops: 3 given, 1 taken, 2 left, while the 2 physical hooks stay.
        run(admin, "crates key take Admin vote 1");
        run(admin, "crates keys");
        assertTrue(seen(admin).contains("Took 1 vote virtual key(s) from Admin."));
        assertTrue(seen(admin).contains("- vote: 2 virtual, 2 physical"));
        // The physical keys landed in slot 0, and their lore names the crate.
        assertTrue(lore(admin.getInventory().getItem(0)).contains("Opens a vote crate."));
        assertEquals(2, count(admin, Material.TRIPWIRE_HOOK));
    }

    @Test
    void offlinePlayersGetVirtualKeysAndUnknownOnesAreRefused() {
        StandInPlayer admin = admin();
        crate(admin, "vote", 1);
        StandInPlayer bob = server.join("Bob", false);
        server.quit(bob);
        server.tick(3);
        // Bob is offline, so the keys go to his stored data. The amount 1.5k is read as 1500 and
        // shown in compact form again.
        run(admin, "crates key give Bob vote 1.5k");
        // The test waits for this reply instead of reading once, since the answer for an offline
        // player may come on a later tick.
        awaitSeen(admin, "Gave 1.5k vote virtual key(s) to Bob.");
        run(admin, "crates key give Bob vote 1 physical");
        run(admin, "crates key give Nobody vote 1");
        awaitSeen(admin, "No player named Nobody has played here.");
        assertTrue(seen(admin).contains("Physical keys need the player online."));
        run(admin, "crates keys Bob");
        awaitSeen(admin, "- vote: 1.5k virtual, 0 physical");

        // Once Bob has joined again, he sees the keys he was given while away.
        server.join("Bob", false);
        run(bob, "crates keys");
        assertTrue(seen(bob).contains("- vote: 1.5k virtual, 0 physical"));
    }

    @Test
    void onlyThisCratesMarkedKeysCount() {
        StandInPlayer admin = admin();
        Crate vote = crate(admin, "vote", 1);
        Crate other = crate(admin, "other", 2);
        KeyManager keys = plugin.getKeyManager();
        ItemStack lookAlike = keys.createKey(vote, 1);
        // A fresh hook's meta receives only the vote key's name and lore, so the look-alike lacks
        // whatever else marks a real key.
        ItemMeta meta = new ItemStack(Material.TRIPWIRE_HOOK).getItemMeta();
        meta.setDisplayName(lookAlike.getItemMeta().getDisplayName());
        meta.setLore(lookAlike.getItemMeta().getLore());
        lookAlike.setItemMeta(meta);
        admin.getInventory().addItem(lookAlike, keys.createKey(other, 4), keys.createKey(vote, 2), keys.createKey(vote, 3));
        // Only marked keys count: 2 + 3 = 5 for vote. The look-alike and the 4 keys of the other
        // crate are left out.
        assertEquals(5, keys.countKeys(admin.getInventory(), vote));
        // Asking for 9 takes the 5 that exist and returns 5.
        assertEquals(5, keys.takeKeys(admin.getInventory(), vote, 9));
        assertEquals(0, keys.countKeys(admin.getInventory(), vote));
        assertEquals(4, keys.countKeys(admin.getInventory(), other));
        // Hooks left: 1 from the look-alike plus 4 from the other crate.
        assertEquals(5, count(admin, Material.TRIPWIRE_HOOK));
    }

    @Test
    void wrongAmountsAreRefused() {
        StandInPlayer admin = admin();
        crate(admin, "vote", 1);
        run(admin, "crates key give Admin vote abc");
        run(admin, "crates key give Admin vote 0");
        // The last word is the countdown in seconds, and soon is refused just like the bad key
        // amounts.
        run(admin, "crates keyall vote 1 soon");
        // Splitting on the message and subtracting one counts its occurrences: abc, 0 and soon
        // make three.
        assertEquals(3, seen(admin).split("That is not a valid amount").length - 1);
        run(admin, "crates key give Admin nothing 1");
        assertTrue(seen(admin).contains("No crate named nothing."));
    }

    @Test
    void keyallCountsDownThenGivesEveryOnlinePlayerKeys() {
        StandInPlayer admin = admin();
        StandInPlayer bob = server.join("Bob", false);
        crate(admin, "vote", 1);
        run(admin, "crates keyall vote 2 3");
        assertTrue(seen(bob).contains("actionbar: KEYALL » 2x vote key in 3s"));
        assertTrue(seen(bob).contains("title: KEYALL | in 3s"));
        // At 20 ticks a second, the 3-second countdown ends at tick 60. After 1 + 55 ticks nothing
        // has been given yet; after 10 more ticks it has.
        server.tick(55);
        assertEquals(0, plugin.getPlayerDataManager().getCached(bob.getUniqueId()).getAmount("vote"));
        server.tick(10);
        assertTrue(seen(bob).contains("title: KEYALL | You got 2x vote key"));
        assertEquals(2, plugin.getPlayerDataManager().getCached(bob.getUniqueId()).getAmount("vote"));
        // Keyall reaches every online player, including the admin who ran it.
        assertEquals(2, plugin.getPlayerDataManager().getCached(admin.getUniqueId()).getAmount("vote"));

        run(admin, "crates keyall vote 1 30");
        run(admin, "crates keyall vote 1 30");
        run(admin, "crates keyall cancel");
        assertTrue(seen(admin).contains("Cancelled 2 keyall countdown(s)."));
        // 700 ticks is more than the 600 that 30 seconds take, so any countdown that survived
        // would have fired, yet Bob still has only 2.
        server.tick(700);
        assertEquals(2, plugin.getPlayerDataManager().getCached(bob.getUniqueId()).getAmount("vote"));
    }
}
