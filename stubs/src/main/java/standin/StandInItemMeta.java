// Stand-in for the server: item meta kept as one map of plain values, so that it compares, copies and
// is written to YAML as it is.
package standin;

import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.profile.PlayerTextures;

/**
 * Keeps all item meta in one map of plain values, so that copies are deep and YAML stores it as it
 * is. Some of Bukkit's checks are absent.
 */
public class StandInItemMeta implements ItemMeta {
    private Map<String, Object> data = new LinkedHashMap<>();

    public static StandInItemMeta forType(Material type) {
        return switch (type) {
            case PLAYER_HEAD -> new Skull();
            case ENCHANTED_BOOK -> new Book();
            default -> new StandInItemMeta();
        };
    }

    /** display-name, lore, custom-model-data, flags, enchants, stored-enchants, pdc and skin. */
    public Map<String, Object> data() {
        return data;
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> section(String key) {
        return (Map<String, Object>) data.computeIfAbsent(key, k -> new LinkedHashMap<>());
    }

    private void put(String key, Object value) {
        if (value == null) data.remove(key);
        else data.put(key, value);
    }

    @Override
    public boolean hasDisplayName() {
        return data.containsKey("display-name");
    }

    @Override
    public String getDisplayName() {
        return (String) data.get("display-name");
    }

    @Override
    public void setDisplayName(String name) {
        put("display-name", name);
    }

    @Override
    public boolean hasLore() {
        return data.containsKey("lore");
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<String> getLore() {
        return hasLore() ? new ArrayList<>((List<String>) data.get("lore")) : null;
    }

    @Override
    public void setLore(List<String> lore) {
        put("lore", lore == null || lore.isEmpty() ? null : new ArrayList<>(lore));
    }

    @Override
    public void setCustomModelData(Integer modelData) {
        put("custom-model-data", modelData);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void addItemFlags(ItemFlag... flags) {
        List<String> names = (List<String>) data.computeIfAbsent("flags", k -> new ArrayList<String>());
        for (ItemFlag flag : flags) {
            if (!names.contains(flag.name())) names.add(flag.name());
        }
    }

    @Override
    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        // Ignores the restriction flag and always returns true. Bukkit refuses a level outside the
        // enchantment's range unless the flag is set, and returns false when nothing changed.
        section("enchants").put(enchantment.getKey().toString(), level);
        return true;
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return new PersistentDataContainer() {
            @Override
            public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
                section("pdc").put(key.toString(), value);
            }

            @Override
            public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
                // Converts any stored value through fromStored, whereas Bukkit throws when the
                // stored value does not match the type asked for.
                Object stored = data.get("pdc") instanceof Map<?, ?> pdc ? pdc.get(key.toString()) : null;
                return stored == null ? null : type.fromStored(stored);
            }
        };
    }

    @Override
    @SuppressWarnings("unchecked")
    public StandInItemMeta clone() {
        try {
            StandInItemMeta copy = (StandInItemMeta) super.clone();
            copy.data = (Map<String, Object>) deepCopy(data);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Copies maps and lists all the way down; other values are kept as they are. */
    public static Object deepCopy(Object value) {
        if (value instanceof Map<?, ?> map) {
            Map<String, Object> copy = new LinkedHashMap<>();
            map.forEach((k, v) -> copy.put(String.valueOf(k), deepCopy(v)));
            return copy;
        }
        if (value instanceof List<?> list) {
            List<Object> copy = new ArrayList<>();
            for (Object element : list) copy.add(deepCopy(element));
            return copy;
        }
        return value;
    }

    static final class Skull extends StandInItemMeta implements SkullMeta {
        @Override
        public void setOwnerProfile(PlayerProfile profile) {
            // Only the skin address is kept, while Bukkit's skull keeps the whole profile with its
            // name and id.
            URL skin = profile == null ? null : profile.getTextures().getSkin();
            data().remove("skin");
            if (skin != null) data().put("skin", skin.toString());
        }
    }

    static final class Book extends StandInItemMeta implements EnchantmentStorageMeta {
        @Override
        public boolean addStoredEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
            section("stored-enchants").put(enchantment.getKey().toString(), level);
            return true;
        }
    }

    /** A profile with its textures: a skin address. */
    static final class Profile implements PlayerProfile, PlayerTextures {
        private URL skin;

        @Override
        public PlayerTextures getTextures() {
            Profile copy = new Profile();
            copy.skin = skin;
            return copy;
        }

        @Override
        public void setTextures(PlayerTextures textures) {
            skin = textures == null ? null : textures.getSkin();
        }

        @Override
        public URL getSkin() {
            return skin;
        }

        @Override
        public void setSkin(URL skinUrl) {
            skin = skinUrl;
        }
    }
}
