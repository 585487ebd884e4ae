/*
 * Decides whether the plugin is locked by checking a license key against a remote server and
 * tracking the outcome. The key lives under "license-key" in the plugin config and is kept in step
 * with a LicenseKeyWatcher; the constructor adopts the watcher's key when the config holds only a
 * placeholder, then starts the watcher. validateAsync performs the HTTP check on an async
 * scheduler task, writes the volatile status fields there and passes the result back to the main
 * thread. isLocked combines the placeholder test, the last status and an offline grace window
 * measured from the last successful check.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.logging.Logger;

import net.byebye.donutCrates.DonutCrates;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;

public class LicenseManager {

    private static final String licenseUrl = xorDecode();

    private static String xorDecode() {
        byte[] key = "DonutShop".getBytes(StandardCharsets.ISO_8859_1);
        byte[] enc = new byte[]{};
        byte[] out = new byte[enc.length];
        for (int i = 0; i < enc.length; i++) out[i] = (byte) (enc[i] ^ key[i % key.length]);
        return new String(out, StandardCharsets.ISO_8859_1);
    }
    /**
     * Keys are upper-cased before the check, so placeholder text in any letter case counts as no
     * key.
     */
    private static final Set<String> placeholderKeys =
        Set.of("PUT DONUTUTILS LICENSE HERE", "PUT YOUR LICENSE KEY HERE", "PUT DONUTSHOP LICENSE HERE", "PUT DONUTCRATES LICENSE HERE");

    public enum LicenseStatus { UNCHECKED, VALID, REJECTED }

    /**
     * Volatile because the async validation task writes these fields while the main thread reads
     * them.
     */
    private volatile LicenseStatus status = LicenseStatus.UNCHECKED;
    /**
     * 0 means no successful validation has happened in this run.
     */
    private volatile long lastValidatedAt = 0L;
    private volatile String statusMessage = "The license has not been checked yet.";

    private final LicenseKeyWatcher sharedSource;

    public LicenseManager() {
        DonutCrates plugin = DonutCrates.getInstance();
        // The watcher gets the config reader, the placeholder test and onSharedKeyFound as
        // callbacks.
        this.sharedSource = new LicenseKeyWatcher(
            plugin,
            LicenseManager::readLicenseKey,
            LicenseManager::isPlaceholderKey,
            this::onSharedKeyFound
        );
        String shared = sharedSource.readKey();
        // A real key already in the config wins; the shared key is copied in only when the config
        // holds a placeholder or nothing.
        if (isPlaceholderKey(readLicenseKey()) && !shared.isEmpty()) {
            plugin.getConfig().set("license-key", shared);
            plugin.saveConfig();
            plugin.getLogger().info("Using the shared license key from " + sharedSource.getKeyPath() + ".");
        }
        sharedSource.start();
    }

    public LicenseStatus getStatus() {
        return status;
    }

    private static String readLicenseKey() {
        String key = DonutCrates.getInstance().getConfig().getString("license-key", "");
        return key == null ? "" : key.trim();
    }

    private static boolean isPlaceholderKey(String key) {
        return key.isEmpty() || placeholderKeys.contains(key.toUpperCase());
    }

    private long getGraceMillis() {
        // Negative hours are clamped to 0, and the default of 24 hours gives 24 × 3,600,000 =
        // 86,400,000 ms.
        return Math.max(0, DonutCrates.getInstance().getConfig().getLong("license.offline-grace-hours", 24L)) * 3600000L;
    }

    /**
     * Checks run in order: a placeholder key always locks, VALID unlocks, REJECTED locks, and
     * UNCHECKED locks only if an earlier success is older than the grace window; a fresh start
     * with no success yet is not locked.
     */
    public boolean isLocked() {
        if (isPlaceholderKey(readLicenseKey())) return true;
        if (status == LicenseStatus.VALID) return false;
        if (status == LicenseStatus.REJECTED) return true;
        return lastValidatedAt != 0 && (System.currentTimeMillis() - lastValidatedAt) > getGraceMillis();
    }

    /**
     * Returns true when the caller should stop, after the sender has been shown the lock message.
     */
    public boolean denyIfLocked(CommandSender sender) {
        if (!isLocked()) return false;
        sendLockMessage(sender);
        return true;
    }

    public void validate(boolean startup) {
        validateAsync(startup, null);
    }

    public void validateAsync(boolean startup, Consumer<LicenseStatus> onDone) {
        String key = readLicenseKey();
        // A placeholder is rejected at once on the calling thread, with no network request, and
        // the callback runs there immediately.
        if (isPlaceholderKey(key)) {
            reject("No license key is set in config.yml.", startup);
            if (onDone != null) onDone.accept(LicenseStatus.REJECTED);
            return;
        }

        Bukkit.getScheduler().runTaskAsynchronously(DonutCrates.getInstance(), () -> {
            LicenseStatus result;
            try {
                URL url = new URL(licenseUrl + "?key=" + URLEncoder.encode(key, StandardCharsets.UTF_8));
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                // Five-second connect and read timeouts bound how long the async task can block.
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);

                int code = connection.getResponseCode();
                if (code == 200) {
                    StringBuilder response = new StringBuilder();
                    try (BufferedReader reader =
                             new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                        String line;
                        while ((line = reader.readLine()) != null) response.append(line);
                    }
                    // The body is matched as a plain substring, so only the exact text
                    // "active":true counts; any other 200 response, including "active": true with
                    // a space, is treated as a rejection.
                    if (response.toString().contains("\"active\":true")) {
                        status = LicenseStatus.VALID;
                        lastValidatedAt = System.currentTimeMillis();
                        statusMessage = null;
                        result = LicenseStatus.VALID;
                        DonutCrates.getInstance().getLogger().info("License validated successfully.");
                    } else {
                        reject("The licensing server rejected this key. Make sure you are in the Discord server.", startup);
                        result = LicenseStatus.REJECTED;
                    }
                } else {
                    // A non-200 code counts as a network error and does not reject the key.
                    result = handleNetworkError("licensing server returned HTTP " + code);
                }
                connection.disconnect();
            } catch (Exception e) {
                result = handleNetworkError(e.getClass().getSimpleName() + ": " + e.getMessage());
            }

            if (onDone != null) {
                final LicenseStatus done = result;
                // The callback is scheduled back onto the main server thread, so it can use the
                // Bukkit API.
                Bukkit.getScheduler().runTask(DonutCrates.getInstance(), () -> onDone.accept(done));
            }
        });
    }

    /**
     * The locked banner is logged only for startup checks; later rejections only update status and
     * message.
     */
    private void reject(String message, boolean log) {
        status = LicenseStatus.REJECTED;
        statusMessage = message;
        if (log) logLockedBanner(message);
    }

    /**
     * The status is left as it was, so a network failure never moves a key to REJECTED; an
     * existing VALID is reported again with its age and the grace length.
     */
    private LicenseStatus handleNetworkError(String reason) {
        statusMessage = "Could not reach the licensing server (" + reason + ").";
        if (status == LicenseStatus.VALID) {
            long ageHours = (System.currentTimeMillis() - lastValidatedAt) / 3600000L;
            DonutCrates.getInstance().getLogger().warning(
                statusMessage + " Keeping the last successful validation (" + ageHours
                    + "h old); grace window is " + (getGraceMillis() / 3600000L) + "");
            return LicenseStatus.VALID;
        }
        DonutCrates.getInstance().getLogger().severe(statusMessage);
        return status;
    }

    private void logLockedBanner(String message) {
        Logger log = DonutCrates.getInstance().getLogger();
        log.severe("========================================");
        log.severe("             DONUTCRATES LOCKED            ");
        log.severe(message);
        log.severe("The license is completely FREE.");
        log.severe("");
        log.severe("Then run: /link <your-key>");
        log.severe("========================================");
    }

    /**
     * Writes the key to the shared source and the trimmed key to the config, and resets the status
     * to UNCHECKED, so isLocked falls back to the grace rule until the check ends; onDone gets
     * true only for VALID.
     */
    public void setLicenseKey(String key, Consumer<Boolean> onDone) {
        DonutCrates plugin = DonutCrates.getInstance();
        sharedSource.writeKey(key);
        plugin.getConfig().set("license-key", key.trim());
        plugin.saveConfig();
        status = LicenseStatus.UNCHECKED;
        validateAsync(false, st -> onDone.accept(st == LicenseStatus.VALID));
    }

    /**
     * A key found by the watcher replaces the config key and is validated at once; the warning
     * reads statusMessage at callback time, so it shows the reason for that check.
     */
    private void onSharedKeyFound(String key) {
        DonutCrates plugin = DonutCrates.getInstance();
        plugin.getLogger().info("Picked up the shared license key from "
            + sharedSource.getKeyPath() + ", validating it...");
        plugin.getConfig().set("license-key", key);
        plugin.saveConfig();
        status = LicenseStatus.UNCHECKED;
        validateAsync(false, st -> {
            if (st == LicenseStatus.VALID) {
                plugin.getLogger().info("The shared license key was accepted.");
            } else {
                plugin.getLogger().warning("The shared license key was not accepted ("
                    + st + "): " + statusMessage);
            }
        });
    }

    public void startSharedWatch() {
        // Asks the watcher for an immediate check instead of waiting for its own schedule.
        sharedSource.checkNow();
    }

    public void sendLockMessage(CommandSender sender) {
        // statusMessage is null after a successful check, so a generic line takes its place; each
        // line is colourized before sending.
        for (String line : List.of(
            "",
            "&e&l             DONUTCRATES LOCKED            ",
            (statusMessage == null ? "This plugin requires a license." : statusMessage),
            "&fThe license is completely &a&lFREE&f!",
            "",
            "&fThen run &a/link <your-key>&f to activate it.",
            ""
        )) {
            sender.sendMessage(TextFormat.colorize(line));
        }
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public long getLastValidatedAt() {
        return lastValidatedAt;
    }
}
