// Stand-in for the server API (Bukkit): only the members that the plugin calls, written from its calls.
package org.bukkit.configuration.file;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.MemorySection;
import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;

/** YAML through SnakeYAML; an item stack is written as a map tagged "==: org.bukkit.inventory.ItemStack". */
public class YamlConfiguration extends FileConfiguration {
    private static final String ITEM_TAG = "org.bukkit.inventory.ItemStack";

    @Override
    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        return map.isEmpty() ? "" : new Yaml(options).dump(toPlain(this));
    }

    @Override
    public void loadFromString(String contents) throws InvalidConfigurationException {
        Object root;
        try {
            root = new Yaml(new SafeConstructor(new LoaderOptions())).load(contents);
        } catch (YAMLException e) {
            throw new InvalidConfigurationException(e.getMessage());
        }
        if (root != null && !(root instanceof Map)) throw new InvalidConfigurationException("The top level is not a map.");
        map.clear();
        if (root != null) fill(this, (Map<?, ?>) root);
    }

    private static Object toPlain(Object value) {
        if (value instanceof MemorySection section) {
            Map<String, Object> plain = new LinkedHashMap<>();
            for (String key : section.getKeys(false)) plain.put(key, toPlain(section.get(key)));
            return plain;
        }
        if (value instanceof ItemStack item) {
            Map<String, Object> plain = new LinkedHashMap<>();
            plain.put("==", ITEM_TAG);
            plain.putAll(item.serialize());
            return plain;
        }
        if (value instanceof List<?> list) {
            List<Object> plain = new ArrayList<>();
            for (Object element : list) plain.add(toPlain(element));
            return plain;
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    private static Object fromPlain(Object value) {
        if (value instanceof Map<?, ?> plain) {
            // Only this item tag is turned back into an object; Bukkit deserializes any registered
            // serializable class, while here a map with another "==" tag becomes a plain section.
            if (ITEM_TAG.equals(plain.get("=="))) return ItemStack.deserialize((Map<String, Object>) plain);
            MemorySection section = new MemorySection();
            fill(section, plain);
            return section;
        }
        if (value instanceof List<?> list) {
            List<Object> result = new ArrayList<>();
            for (Object element : list) result.add(fromPlain(element));
            return result;
        }
        return value;
    }

    private static void fill(MemorySection section, Map<?, ?> plain) {
        for (Map.Entry<?, ?> entry : plain.entrySet()) {
            section.set(String.valueOf(entry.getKey()), fromPlain(entry.getValue()));
        }
    }
}
