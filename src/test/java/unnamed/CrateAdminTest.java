package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

/** Crate blocks, the reward editor and the preview. */
class CrateAdminTest extends PluginHarness {

    @Test
    void createSetRemoveListAndDeleteCrates() throws Exception {
        StandInPlayer admin = admin();
        run(admin, "crates create vote");
        assertTrue(seen(admin).contains("Look at a block"));
        server.look(admin, 1, 64, 0);
        run(admin, "crates create vote");
        run(admin, "crates create vote");
        run(admin, "crates create bad!name");
        run(admin, "crates create other");
        assertTrue(seen(admin).contains("A crate named vote already exists."));
        assertTrue(seen(admin).contains("Use only letters, numbers, _ and - (max 32)."));
        assertTrue(seen(admin).contains("That block is already the vote crate."));
        server.look(admin, 2, 64, 0);
        run(admin, "crates set vote");
        server.look(admin, 1, 64, 0);
        run(admin, "crates remove");
        run(admin, "crates remove");
        assertTrue(seen(admin).contains("That block is not a crate."));
        run(admin, "crates list");
        assertTrue(seen(admin).contains("- vote (0 rewards, 1 locations)"));

        restart();
        admin = server.join("Admin", true);
        Crate vote = plugin.getCrateManager().getCrate("vote");
        assertEquals(1, vote.getLocations().size());
        server.look(admin, 2, 64, 0);
        assertEquals(vote, plugin.getCrateManager().getCrateAt(admin.getTargetBlockExact(6)));
        run(admin, "crates delete vote");
        assertNull(plugin.getCrateManager().getCrate("vote"));
        assertNull(plugin.getCrateManager().getCrateAt(admin.getTargetBlockExact(6)));
        assertTrue(new File(plugin.getDataFolder(), "crates/deleted/vote.yml").isFile());
        assertFalse(new File(plugin.getDataFolder(), "crates/vote.yml").exists());
    }

    @Test
    void editorChangesAreSavedToTheCrateFile() throws Exception {
        StandInPlayer admin = admin();
        crate(admin, "vote", 1);
        admin.getInventory().addItem(new ItemStack(Material.DIAMOND, 5), new ItemStack(Material.EMERALD));
        run(admin, "crates edit vote");
        assertTrue(seen(admin).contains("menu: ᴇᴅɪᴛ: ᴠᴏᴛᴇ"));
        server.click(admin, 0, ClickType.SHIFT_LEFT, true);
        server.click(admin, 0, ClickType.LEFT, false);
        server.click(admin, 0, ClickType.SWAP_OFFHAND, false);
        Reward reward = plugin.getCrateManager().getCrate("vote").getRewards().get("1");
        assertEquals(11, reward.getWeight());
        assertTrue(reward.isBroadcast());
        assertEquals(5, count(admin, Material.DIAMOND));
        String file = Files.readString(new File(plugin.getDataFolder(), "crates/vote.yml").toPath());
        assertTrue(file.contains("type: DIAMOND") && file.contains("weight: 11.0") && file.contains("broadcast: true"), file);

        server.click(admin, 1, ClickType.LEFT, true);
        server.click(admin, 0, ClickType.LEFT, false);
        assertEquals(Material.EMERALD, reward.getItem().getType());
        admin.getOpenInventory().setCursor(new ItemStack(Material.STONE, 4));
        server.drag(admin, Set.of(60, 5));
        assertNull(admin.getOpenInventory().getTopInventory().getItem(5));
        assertEquals(4, admin.getOpenInventory().getCursor().getAmount());
        admin.getOpenInventory().setCursor(null);
        server.click(admin, 0, ClickType.DROP, false);
        file = Files.readString(new File(plugin.getDataFolder(), "crates/vote.yml").toPath());
        assertTrue(file.contains("type: STONE") && !file.contains("EMERALD"), file);
        assertTrue(seen(admin).contains("Removed reward #1."));
    }

    @Test
    void editorPagesAndWeightsStayAtOrAboveZero() {
        StandInPlayer admin = admin();
        Crate crate = crate(admin, "vote", 1);
        for (int i = 0; i < 45; i++) crate.getRewards().put("r" + i, new Reward("r" + i, new ItemStack(Material.STONE), 5, false, true, new ArrayList<>(), null));
        run(admin, "crates edit vote");
        server.click(admin, 0, ClickType.SHIFT_RIGHT, false);
        assertEquals(0, crate.getRewards().get("r0").getWeight());
        server.click(admin, 53, ClickType.LEFT, false);
        assertNull(admin.getOpenInventory().getTopInventory().getItem(0));
        assertEquals(Material.ARROW, admin.getOpenInventory().getTopInventory().getItem(45).getType());
        StandInPlayer player = server.join("Bob", false);
        run(player, "crates edit vote");
        assertTrue(seen(player).contains("You do not have permission."));
    }

    @Test
    void previewShowsChancesAndKeysAndOpensOnCrateBlocks() {
        StandInPlayer admin = admin();
        Crate crate = crate(admin, "vote", 1, new ItemStack(Material.DIAMOND), new ItemStack(Material.EMERALD));
        crate.getRewards().get("2").setWeight(30);
        run(admin, "crates key give Admin vote 2");
        run(admin, "crates preview vote");
        assertTrue(seen(admin).contains("menu: vote"));
        var menu = admin.getOpenInventory().getTopInventory();
        assertTrue(lore(menu.getItem(10)).contains("Chance: 25%"));
        assertTrue(lore(menu.getItem(11)).contains("Chance: 75%"));
        assertTrue(lore(menu.getItem(40)).contains("Your keys: 2"));
        admin.closeInventory();

        server.look(admin, 1, 64, 0);
        server.callEvent(new org.bukkit.event.player.PlayerInteractEvent(admin, org.bukkit.event.block.Action.RIGHT_CLICK_BLOCK,
                admin.getTargetBlockExact(6), org.bukkit.inventory.EquipmentSlot.OFF_HAND));
        assertNull(admin.getOpenInventory().getTopInventory().getHolder());
        server.use(admin);
        assertTrue(admin.getOpenInventory().getTopInventory().getHolder() instanceof CratePreviewMenu);
    }
}
