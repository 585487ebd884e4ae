package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.regex.Pattern;

import net.byebye.donutCrates.DonutCrates;

import org.bukkit.block.Block;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/** Keeps the crates of crates/<id>.yml and finds a crate by one of its blocks. */
public final class CrateManager {

    /** Letters, digits, _ and -, at most 32. */
    public static final Pattern crateNamePattern = Pattern.compile("[A-Za-z0-9_-]{1,32}");

    private final DonutCrates plugin;
    private final File folder;
    private final Map<String, Crate> crates = new LinkedHashMap<>();
    private final Map<CrateLocation, Crate> locationIndex = new HashMap<>();

    public CrateManager(DonutCrates plugin) {
        this.plugin = plugin;
        this.folder = new File(plugin.getDataFolder(), "crates");
        loadCrates();
    }

    /** Reads every crates/<id>.yml (again). */
    public void loadCrates() {
        crates.clear();
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".yml"));
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                String id = file.getName().substring(0, file.getName().length() - 4).toLowerCase(Locale.ROOT);
                YamlConfiguration yaml = new YamlConfiguration();
                try {
                    yaml.load(file);
                } catch (Exception exception) {
                    plugin.getLogger().log(Level.SEVERE, "Could not read crates/" + file.getName(), exception);
                    continue;
                }
                crates.put(id, readCrate(id, yaml));
            }
        }
        rebuildLocationIndex();
        plugin.getLogger().info("Loaded " + crates.size() + " crate(s).");
    }

    private static Crate readCrate(String id, YamlConfiguration yaml) {
        String displayName = yaml.getString("display-name", id);
        Crate crate = new Crate(id, displayName, yaml.getString("preview-title", displayName), yaml.getString("opening-title"));
        for (String location : yaml.getStringList("locations")) {
            crate.getLocations().add(CrateLocation.parse(location));
        }
        ConfigurationSection rewards = yaml.getConfigurationSection("rewards");
        if (rewards != null) {
            for (String key : rewards.getKeys(false)) {
                ConfigurationSection section = rewards.getConfigurationSection(key);
                if (section != null) {
                    crate.getRewards().put(key, new Reward(key, section.getItemStack("item"), section.getDouble("weight", 0),
                            section.getBoolean("broadcast", false), section.getBoolean("give-item", true),
                            section.getStringList("commands"), section.getString("name")));
                }
            }
        }
        return crate;
    }

    public Crate getCrate(String name) {
        return crates.get(name.toLowerCase(Locale.ROOT));
    }

    public Collection<Crate> getCrates() {
        return Collections.unmodifiableCollection(crates.values());
    }

    public Crate getCrateAt(Block block) {
        return locationIndex.get(CrateLocation.of(block));
    }

    /** Renews the index of blocks after a crate's locations changed. */
    public void rebuildLocationIndex() {
        locationIndex.clear();
        for (Crate crate : crates.values()) {
            for (CrateLocation location : crate.getLocations()) {
                locationIndex.putIfAbsent(location, crate);
            }
        }
    }

    /** A new crate without rewards or blocks; the caller saves it. */
    public Crate createCrate(String name) {
        Crate crate = new Crate(name, name, name, null);
        crates.put(name, crate);
        return crate;
    }

    /** Writes crates/<id>.yml; reward commands are edited there by hand. */
    public void saveCrate(Crate crate) {
        YamlConfiguration yaml = new YamlConfiguration();
        yaml.set("display-name", crate.getDisplayName());
        yaml.set("preview-title", crate.getPreviewTitle());
        yaml.set("opening-title", crate.getOpeningTitle());
        List<String> locations = new ArrayList<>();
        for (CrateLocation location : crate.getLocations()) {
            locations.add(location.toString());
        }
        yaml.set("locations", locations);
        for (Reward reward : crate.getRewards().values()) {
            ConfigurationSection section = yaml.createSection("rewards." + reward.getId());
            section.set("item", reward.getItem());
            section.set("weight", reward.getWeight());
            section.set("broadcast", reward.isBroadcast());
            section.set("give-item", reward.isGiveItem());
            section.set("commands", new ArrayList<>(reward.getCommands()));
            section.set("name", reward.getName());
        }
        try {
            FileUtil.write(new File(folder, crate.getId() + ".yml"), yaml.saveToString());
        } catch (IOException exception) {
            plugin.getLogger().log(Level.SEVERE, "Could not save crates/" + crate.getId() + ".yml", exception);
        }
    }

    /** Forgets the crate and moves its file to crates/deleted/. */
    public void deleteCrate(Crate crate) {
        crates.remove(crate.getId());
        rebuildLocationIndex();
        File file = new File(folder, crate.getId() + ".yml");
        File deleted = new File(new File(folder, "deleted"), file.getName());
        try {
            if (file.exists()) {
                Files.createDirectories(deleted.getParentFile().toPath());
                Files.move(file.toPath(), deleted.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException exception) {
            plugin.getLogger().log(Level.SEVERE, "Could not move crates/" + file.getName() + " to crates/deleted/", exception);
        }
    }
}
