/*
 * Caches PlayerData per UUID and moves it to and from a data/<uuid>.yml file. Loading reads the
 * file on the plugin's executor and publishes the result to the cache from a main-thread task,
 * while saving serializes on the calling thread and writes on the executor. Entries stay cached
 * until unload runs while the player is offline.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import net.byebye.donutCrates.DonutCrates;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;

public final class PlayerDataManager {

    private final DonutCrates plugin;
    private final File dataDir;
    /**
     * A concurrent map, since the fallback path in loadAsync writes from an executor thread.
     */
    private final Map<UUID, PlayerData> cache = new ConcurrentHashMap<>();

    public PlayerDataManager(DonutCrates plugin) {
        this.plugin = plugin;
        this.dataDir = new File(plugin.getDataFolder(), "data");
    }

    public PlayerData getCached(UUID uuid) {
        return cache.get(uuid);
    }

    public CompletableFuture<PlayerData> loadAsync(UUID uuid) {
        // A cached entry returns an already-completed future without touching the file.
        PlayerData already = cache.get(uuid);
        if (already != null) {
            return CompletableFuture.completedFuture(already);
        }
        CompletableFuture<PlayerData> future = new CompletableFuture<>();
        plugin.getExecutor().execute(() -> {
            PlayerData data;
            try {
                data = readFile(uuid);
            } catch (Exception exception) {
                // A read failure is logged and fails the future; nothing is cached.
                plugin.getLogger().log(Level.SEVERE, "Could not read data/" + uuid + ".yml", exception);
                future.completeExceptionally(exception);
                return;
            }
            try {
                // Publish to the cache on the main thread; complete directly if the task cannot be scheduled
                Bukkit.getScheduler().runTask(plugin, () -> future.complete(cache.computeIfAbsent(uuid, id -> data)));
            } catch (RuntimeException exception) {
                future.complete(cache.computeIfAbsent(uuid, id -> data));
            }
        });
        return future;
    }

    private PlayerData readFile(UUID uuid) throws Exception {
        File file = fileFor(uuid);
        if (!file.exists()) {
            // A missing file means a player with no saved data yet.
            return new PlayerData(uuid);
        }
        YamlConfiguration yaml = new YamlConfiguration();
        yaml.load(file);
        return PlayerData.load(uuid, yaml);
    }

    public void save(PlayerData data) {
        // Serialized now, so the executor writes a snapshot that later changes to the data cannot
        // affect.
        String yaml = data.toYaml();
        File file = fileFor(data.getUuid());
        plugin.getExecutor().execute(() -> {
            try {
                FileUtil.write(file, yaml);
            } catch (IOException exception) {
                // A failed write is only logged; the cached data stays as it is.
                plugin.getLogger().log(Level.SEVERE, "Could not save data/" + file.getName(), exception);
            }
        });
    }

    public void unload(PlayerData data) {
        // The entry stays cached while the player is online, and the two-argument remove drops it
        // only if it still maps to this instance.
        if (Bukkit.getPlayer(data.getUuid()) == null) {
            cache.remove(data.getUuid(), data);
        }
    }

    public void saveAll() {
        // Each write is queued on the executor, so this returns before the files are written.
        for (PlayerData data : cache.values()) {
            save(data);
        }
    }

    private File fileFor(UUID uuid) {
        return new File(dataDir, uuid + ".yml");
    }
}
