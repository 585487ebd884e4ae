package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * Watches the shared license key file in the plugins folder and hands a new key from it to a consumer.
 */
public final class LicenseKeyWatcher {

    private final JavaPlugin plugin;
    private final File keyFile;
    private final Supplier<String> keySupplier;
    private final Predicate<String> keyValidator;
    private final Consumer<String> keyConsumer;
    private long lastModified;
    private BukkitTask task;

    /**
     * @param keySupplier returns the currently held key, for comparison with the file
     * @param keyValidator matches keys that are ignored when read from the file and never written;
     *                     an unchanged file is only applied when the held key matches it
     * @param keyConsumer is called with the newer key from the file
     */
    public LicenseKeyWatcher(JavaPlugin plugin,
                             Supplier<String> keySupplier,
                             Predicate<String> keyValidator,
                             Consumer<String> keyConsumer) {
        this.plugin = plugin;
        this.keySupplier = keySupplier;
        this.keyValidator = keyValidator;
        this.keyConsumer = keyConsumer;
        File root = plugin.getDataFolder().getParentFile();
        this.keyFile = new File(new File(root, "ExampleLicense"), "key.txt");
        this.lastModified = keyFile.lastModified();
    }

    /** Label for the shared file, used in messages. */
    public String getKeyPath() {
        return "plugins/ExampleLicense/key.txt";
    }

    /** Key from the shared file, or an empty string when there is none. */
    public String readKey() {
        if (!keyFile.isFile()) return "";
        try {
            for (String line : Files.readAllLines(keyFile.toPath(), StandardCharsets.UTF_8)) {
                String key = line.replace("", "").trim();
                if (!key.isEmpty()) {
                    return keyValidator.test(key) ? "" : key;
                }
            }
        } catch (IOException | RuntimeException exception) {
            plugin.getLogger().warning("Could not read the shared license key " + getKeyPath() + ": " + exception);
        }
        return "";
    }

    /** Writes the key to the shared file. */
    public boolean writeKey(String key) {
        String trimmed = key == null ? "" : key.trim();
        if (trimmed.isEmpty() || keyValidator.test(trimmed)) return false;
        try {
            Path dir = keyFile.getParentFile().toPath();
            Files.createDirectories(dir);
            Path target = keyFile.toPath();
            Path temp = Files.createTempFile(dir, "key", ".tmp");
            try {
                Files.writeString(temp, trimmed + System.lineSeparator(), StandardCharsets.UTF_8);
                try {
                    Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
                } catch (IOException atomicUnsupported) {
                    Files.writeString(target, trimmed + System.lineSeparator(), StandardCharsets.UTF_8);
                }
            } finally {
                Files.deleteIfExists(temp);
            }
            lastModified = keyFile.lastModified();
            return true;
        } catch (IOException | RuntimeException exception) {
            plugin.getLogger().warning("Could not write the shared license key " + getKeyPath() + ": " + exception);
            return false;
        }
    }

    public void start() {
        stop();
        lastModified = keyFile.lastModified();
        task = Bukkit.getScheduler().runTaskTimer(plugin, () -> checkChanges(false), 200L, 200L);
    }

    public void stop() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    /** Checks the file now, even if it has not changed. */
    public void checkNow() {
        checkChanges(true);
    }

    private void checkChanges(boolean checkUnchangedFile) {
        long modified = keyFile.lastModified();
        boolean changed = modified != lastModified;
        if (!changed && !checkUnchangedFile) return;
        lastModified = modified;
        String key = readKey();
        if (key.isEmpty()) return;
        String held = keySupplier.get();
        String heldKey = held == null ? "" : held.trim();
        if (key.equals(heldKey)) return;
        if (!changed && !keyValidator.test(heldKey)) return;
        keyConsumer.accept(key);
    }
}
