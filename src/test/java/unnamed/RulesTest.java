/*
 * Direct checks of the helpers that the commands rely on. ItemBuilder turns a YAML section into an
 * item, NumberParser reads typed amounts, and TextFormat and TextFilter shape text. Messages picks
 * sounds from config, Crate rolls rewards and works out chances, and PlayerData writes itself to
 * YAML and reads itself back. Results are compared as serialize() maps and plain values, so each
 * expected value states its rule exactly.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** The rules under the jobs: menu items from config, amounts, number formats, rolls and player data files. */
class RulesTest extends PluginHarness {

    @Test
    void menuItemFromConfig() throws Exception {
        // Base64 of a JSON skin texture; the expected meta reads the skin URL back out of it.
        String texture = Base64.getEncoder().encodeToString("{\"textures\":{\"SKIN\":{\"url\":\"http://skins.test/abc\"}}}".getBytes(StandardCharsets.UTF_8));
        YamlConfiguration config = new YamlConfiguration();
        // Each list holds one bad entry, the flag nonsense and the enchantment nope, and both are
        // expected to be dropped without failing the build.
        config.loadFromString("material: player_head\nname: '&aHead'\nlore: ['&7one']\namount: 3\ncustom-model-data: 7\n"
                + "flags: [hide_attributes, nonsense]\nglow: true\nenchantments: {sharpness: 2, durability: 3, nope: 1}\ntexture: " + texture);
        Map<String, Object> item = ItemBuilder.fromConfig(config).build().serialize();
        assertEquals("PLAYER_HEAD", item.get("type"));
        assertEquals(3, item.get("amount"));
        // Expected: & codes become §, and durability is stored under minecraft:unbreaking.
        // HIDE_ENCHANTS is present even though hide_attributes was the only valid flag listed.
        assertEquals(Map.of("display-name", "§aHead", "lore", List.of("§7one"), "custom-model-data", 7,
                "flags", List.of("HIDE_ATTRIBUTES", "HIDE_ENCHANTS"), "enchants", Map.of("minecraft:unbreaking", 3, "minecraft:sharpness", 2),
                "skin", "http://skins.test/abc"), item.get("meta"));

        config.loadFromString("material: no_such_thing");
        // An unknown material falls back to stone.
        assertEquals(Material.STONE, ItemBuilder.fromConfig(config).build().getType());
    }

    @Test
    void typedAmounts() {
        assertEquals(5, NumberParser.parseWhole("5"));
        // Suffixes scale the number, so 1.5k = 1.5 × 1000 = 1500. The case of the suffix does not
        // matter (2M), and commas are ignored.
        assertEquals(1500, NumberParser.parseWhole("1.5k"));
        assertEquals(1000, NumberParser.parseWhole("1,000"));
        assertEquals(2_000_000, NumberParser.parseWhole("2M"));
        // Each of these gives -1: a fraction without a suffix, a word, two suffixes, a negative
        // number, zero, empty text and an unknown suffix.
        for (String wrong : List.of("1.5", "abc", "1kk", "-3", "0", "", "3b")) {
            assertEquals(-1, NumberParser.parseWhole(wrong), wrong);
        }
        // A number beyond the range of double is refused too.
        assertEquals(-1, NumberParser.parseAmount("1e400"));
    }

    @Test
    void compactNumbers() {
        assertEquals("10", TextFormat.formatCompact(10));
        // Rounds to at most two decimals, so 12.345 becomes 12.35.
        assertEquals("12.35", TextFormat.formatCompact(12.345));
        // Large values shrink to a lowercase suffix: 1500 is 1.5k and 2,000,000 is 2m.
        assertEquals("1.5k", TextFormat.formatCompact(1500));
        assertEquals("2m", TextFormat.formatCompact(2_000_000));
        assertEquals("33.33", CrateOpener.formatChance(100.0 / 3));
        // Letters become small capitals, while the & colour code and the digit stay as they are.
        assertEquals("&aᴠᴏᴛᴇ ᴄʀᴀᴛᴇ 1", TextFilter.filterText("&aVote Crate 1"));
    }

    @Test
    void soundsPlayByTheirConfigNameUnlessTurnedOff() {
        standin.StandInPlayer admin = admin();
        // An unknown sound name and an empty one both play nothing.
        plugin.getConfig().set("sounds.win", "nope");
        plugin.getConfig().set("sounds.roll-tick", "");
        Messages.playSound(admin, "win", "ENTITY_PLAYER_LEVELUP", 1, 1);
        Messages.playSound(admin, "roll-tick", "BLOCK_NOTE_BLOCK_HAT", 1, 1);
        // The config has no entry for no-key, so its default sound plays, and it is the only sound
        // expected. Once sounds.enabled is false, even that is silent.
        Messages.playSound(admin, "no-key", "ENTITY_VILLAGER_NO", 1, 1);
        plugin.getConfig().set("sounds.enabled", false);
        Messages.playSound(admin, "no-key", "ENTITY_VILLAGER_NO", 1, 1);
        assertEquals(List.of("sound: ENTITY_VILLAGER_NO"), admin.seen().stream().filter(line -> line.startsWith("sound")).toList());
    }

    @Test
    void rollsSkipRewardsWithoutWeight() {
        Crate crate = new Crate("vote", "Vote", "Vote", null);
        Reward none = new Reward("1", new ItemStack(Material.STONE), 0, false, true, List.of(), null);
        crate.getRewards().put("1", none);
        // With only a zero-weight reward, the roll finds nothing, while rollRewardOrAny still
        // returns that reward.
        assertNull(crate.rollReward());
        assertSame(none, crate.rollRewardOrAny());
        Reward some = new Reward("3", new ItemStack(Material.DIAMOND), 0.5, false, true, List.of(), null);
        crate.getRewards().put("3", some);
        // Weight 0.5 against 0 wins every roll.
        for (int i = 0; i < 50; i++) assertSame(some, crate.rollReward());
        assertEquals(0, crate.getChance(none));
        assertEquals(100, crate.getChance(some));
        // Ids 1 and 3 are taken, so the next id fills the gap at 2.
        assertEquals("2", crate.nextRewardKey());
    }

    @Test
    void playerDataFileKeepsKeysPendingRewardsAndQueuedItems() throws Exception {
        Crate crate = new Crate("vote", "&dVote", "Vote", null);
        Reward reward = new Reward("1", new ItemStack(Material.DIAMOND, 2), 1, true, true, List.of("say %player%"), null);
        PlayerData data = new PlayerData(UUID.randomUUID());
        data.addAmount("vote", Integer.MAX_VALUE - 1);
        // Adding 5 to Integer.MAX_VALUE - 1 stops at Integer.MAX_VALUE, as the loaded value
        // confirms.
        data.addAmount("vote", 5);
        data.addAmount("old", 3);
        // Taking more than is held leaves 0.
        data.addAmount("old", -10);
        // The int sum wraps to Integer.MIN_VALUE, so this asks for a negative amount, and
        // takeAmount returns false.
        assertFalse(data.takeAmount("vote", Integer.MAX_VALUE - 1 + 2));
        // The reward has no display name, so the stored name is built from the amount and item:
        // &e2x Diamond.
        PendingReward pending = PendingReward.create(crate, reward);
        data.getPending().put(pending.getId(), pending);
        data.getQueued().add(plugin.getKeyManager().createKey(crate, 2));

        YamlConfiguration yaml = new YamlConfiguration();
        yaml.loadFromString(data.toYaml());
        PlayerData loaded = PlayerData.load(data.getUuid(), yaml);
        assertEquals(Integer.MAX_VALUE, loaded.getAmount("vote"));
        assertEquals(0, loaded.getAmount("old"));
        PendingReward back = loaded.getPending().get(pending.getId());
        assertEquals(List.of(pending.getId(), "&e2x Diamond", "vote", "&dVote", "[say %player%]", "true"),
                List.of(back.getId(), back.getRewardName(), back.getCrateName(), back.getCrateDisplayName(), String.valueOf(back.getCommands()), String.valueOf(back.isBroadcast())));
        assertEquals(reward.getItem(), back.getItem());
        // Queued items survive the round trip as real keys: the two vote keys still count as 2.
        assertEquals(2, plugin.getKeyManager().countKeys(inventoryOf(loaded.getQueued()), crate));
    }

    private static org.bukkit.inventory.Inventory inventoryOf(List<ItemStack> items) {
        // A nine-slot inventory lets countKeys, which takes an Inventory, read the list.
        org.bukkit.inventory.Inventory inventory = org.bukkit.Bukkit.createInventory(null, 9, "");
        inventory.addItem(items.toArray(new ItemStack[0]));
        return inventory;
    }
}
