/*
 * Builds a Bukkit ItemStack by collecting changes on a single ItemMeta fetched at construction,
 * which build() then writes back onto the stack. The setters return the same builder for chaining,
 * and each one that touches the meta does nothing when that meta is null. fromConfig maps the keys
 * of a configuration section onto those setters in a fixed order. build() must be called last,
 * because meta changes reach the item only there; setAmount is the exception and changes the stack
 * directly.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import net.byebye.donutCrates.DonutCrates;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemBuilder {

    private final ItemStack item;
    /**
     * Held for the builder's lifetime and copied onto item only in build(), so name, lore, flags
     * and enchantments stay invisible on the stack until then.
     */
    private final ItemMeta meta;

    public ItemBuilder(Material material) {
        this.item = new ItemStack(material);
        this.meta = item.getItemMeta();
    }

    public ItemBuilder setName(String name) {
        // Colour codes are translated here, so config text can use the same codes as chat
        // messages; a null name leaves any existing display name untouched.
        if (meta != null && name != null) meta.setDisplayName(TextFormat.colorize(name));
        return this;
    }

    public ItemBuilder setLore(List<String> lore) {
        if (meta != null && lore != null) {
            List<String> colored = new ArrayList<>();
            // Each lore line is colourized separately and the list replaces the whole lore; a null
            // list keeps the current lore.
            for (String s : lore) colored.add(TextFormat.colorize(s));
            meta.setLore(colored);
        }
        return this;
    }

    public ItemBuilder setAmount(int amount) {
        item.setAmount(amount);
        return this;
    }

    public ItemBuilder setCustomModelData(int data) {
        if (meta != null) meta.setCustomModelData(data);
        return this;
    }

    public ItemBuilder addItemFlags(List<String> flags) {
        if (meta != null && flags != null) {
            for (String f : flags) {
                try {
                    // Flag names are upper-cased before lookup, so "hide_enchants" resolves to
                    // HIDE_ENCHANTS, while an unknown name makes valueOf throw and is skipped
                    // without stopping the rest of the list.
                    meta.addItemFlags(ItemFlag.valueOf(f.toUpperCase()));
                } catch (IllegalArgumentException ignored) {}
            }
        }
        return this;
    }

    public ItemBuilder addGlow(boolean glow) {
        if (meta != null && glow) {
            try {
                // Glow comes from a level-1 unbreaking enchantment added with the level
                // restriction ignored; if reading the UNBREAKING constant throws, the enchantment
                // is looked up by the legacy name DURABILITY instead.
                Enchantment dur = Enchantment.UNBREAKING;
                if (dur != null) meta.addEnchant(dur, 1, true);
            } catch (Exception e) {
                try {
                    Enchantment oldDur = Enchantment.getByName("DURABILITY");
                    if (oldDur != null) meta.addEnchant(oldDur, 1, true);
                } catch (Exception ignored) {}
            }
            // Enchantments are hidden even if neither lookup added one, so the flag is set
            // whenever glow is true.
            meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        }
        return this;
    }

    /**
     * Adds an enchantment by name, or a stored enchantment when the meta is an enchantment storage.
     * Accepts namespaced keys or legacy names (e.g. durability). Unknown names are ignored rather than throwing.
     */
    public ItemBuilder addEnchantment(String name, int level) {
        if (meta == null || name == null) return this;
        Enchantment ench = parseEnchantment(name);
        if (ench == null) return this;

        // Storage metas take the enchantment as a stored one rather than on the item itself; in
        // both branches ignoreLevelRestriction is true, so levels above the vanilla maximum are
        // kept.
        if (meta instanceof org.bukkit.inventory.meta.EnchantmentStorageMeta storage) {
            storage.addStoredEnchant(ench, level, true);
        } else {
            meta.addEnchant(ench, level, true);
        }
        return this;
    }

    /** Resolves an enchantment across namespaced keys and legacy (durability) names. */
    public static Enchantment parseEnchantment(String raw) {
        // Normalises the input before the registry lookup, e.g. " Minecraft:Fire Aspect " becomes
        // "fire_aspect"; the prefix is removed only after lower-casing, so any case of it is
        // stripped.
        String key = raw.trim().toLowerCase(java.util.Locale.ROOT)
            .replace("minecraft:", "")
            .replace(' ', '_');
        if (key.equals("durability")) key = "unbreaking";
        // fromString returns null for text that is not a valid key, and a key without a namespace
        // falls into the minecraft namespace.
        org.bukkit.NamespacedKey nk = org.bukkit.NamespacedKey.fromString(key);
        if (nk != null) {
            Enchantment e = org.bukkit.Registry.ENCHANTMENT.get(nk);
            if (e != null) return e;
        }
        // The legacy lookup uses the raw input upper-cased, not the normalised key, so a name such
        // as "PROTECTION_ENVIRONMENTAL" still resolves; a failure here gives null.
        try { return Enchantment.getByName(raw.toUpperCase(java.util.Locale.ROOT)); } catch (Exception ignored) {}
        return null;
    }

    /** Applies a Mojang "value" skin texture (base64). No-op when missing; logs a warning when invalid. */
    public ItemBuilder setSkullTexture(String base64Value) {
        // Only skull metas take a texture; any other item, or a null or empty value, returns
        // without logging.
        if (!(meta instanceof org.bukkit.inventory.meta.SkullMeta skull)) return this;
        if (base64Value == null || base64Value.isEmpty()) return this;
        try {
            // The value is decoded as base64 and the first "url" string is pulled out with a regex
            // rather than by parsing the JSON; invalid base64 throws and is logged by the catch
            // below.
            String json = new String(java.util.Base64.getDecoder().decode(base64Value),
                java.nio.charset.StandardCharsets.UTF_8);
            java.util.regex.Matcher m = java.util.regex.Pattern
                .compile("\"url\"\\s*:\\s*\"([^\"]+)\"").matcher(json);
            if (!m.find()) {
                DonutCrates.getInstance().getLogger().warning(
                    "Skull texture value contained no skin URL; leaving the head blank.");
                return this;
            }
            org.bukkit.profile.PlayerProfile profile =
                org.bukkit.Bukkit.createPlayerProfile(java.util.UUID.randomUUID());
            org.bukkit.profile.PlayerTextures textures = profile.getTextures();
            // A malformed URL makes URI.create or toURL throw, and that ends in the logged warning
            // rather than an exception to the caller.
            textures.setSkin(java.net.URI.create(m.group(1)).toURL());
            profile.setTextures(textures);
            skull.setOwnerProfile(profile);
        } catch (Exception e) {
            DonutCrates.getInstance().getLogger().warning(
                "Could not apply a skull texture: " + e.getMessage());
        }
        return this;
    }

    // Builds an item from a config section
    public static ItemBuilder fromConfig(ConfigurationSection config) {
        // Falls back to STONE both when the key is absent and when matchMaterial does not
        // recognise the name.
        Material mat = Material.matchMaterial(config.getString("material", "STONE").toUpperCase());
        if (mat == null) mat = Material.STONE;
        
        ItemBuilder builder = new ItemBuilder(mat);

        // Only the first present key of name, displayName and display-name is used, in that order
        // of precedence.
        if (config.contains("name")) builder.setName(config.getString("name"));
        else if (config.contains("displayName")) builder.setName(config.getString("displayName"));
        else if (config.contains("display-name")) builder.setName(config.getString("display-name"));
        
        if (config.contains("lore")) builder.setLore(config.getStringList("lore"));
        if (config.contains("amount")) builder.setAmount(config.getInt("amount", 1));
        if (config.contains("custom-model-data")) builder.setCustomModelData(config.getInt("custom-model-data"));
        if (config.contains("flags")) builder.addItemFlags(config.getStringList("flags"));
        if (config.contains("glow")) builder.addGlow(config.getBoolean("glow"));

        // Skull skin: "texture" is the Mojang base64 value (same format used by custom heads).
        if (config.contains("texture")) builder.setSkullTexture(config.getString("texture"));

        // Enchantments map: e.g. "enchantments: { density: 3, breach: 2 }"
        if (config.contains("enchantments")) {
            ConfigurationSection ench = config.getConfigurationSection("enchantments");
            if (ench != null) {
                for (String key : ench.getKeys(false)) {
                    // Only the section's top-level keys are read; a level that is not an integer
                    // comes back from getInt as 0 and is passed on unchanged.
                    builder.addEnchantment(key, ench.getInt(key));
                }
            }
        }
        return builder;
    }

    public ItemStack build() {
        // Each call copies the current meta onto the same ItemStack and returns that one instance,
        // not a new stack.
        if (meta != null) item.setItemMeta(meta);
        return item;
    }
}
