package unnamed;

import net.byebye.donutCrates.DonutCrates;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public final class Messages {

    /**
     * Replaces placeholders in a message. Pairs of {@code "key", "value"} are given as varargs, e.g.
     * {@code format(text, "crate", name, "player", player)} fills {@code %crate%} and {@code %player%}.
     */
    public static String format(String message, String... args) {
        if (message == null) return "";
        for (int i = 0; i + 1 < args.length; i += 2) {
            message = message.replace("%" + args[i] + "%", args[i + 1] == null ? "" : args[i + 1]);
        }
        return message;
    }

    /**
     * Fetches a message from the plugin config.
     * {@code %prefix%} is replaced by {@code messages.prefix}, then any {@code %key%} placeholders
     * from {@code args}.
     */
    public static String getMessage(String path, String defaultMsg, String... args) {
        FileConfiguration conf = DonutCrates.getInstance().getConfig();
        String raw = conf.getString("messages." + path, defaultMsg);
        if (raw == null) raw = defaultMsg;
        raw = format(raw.replace("%prefix%", conf.getString("messages.prefix", "&d&lCRATES &8» &r")), args);
        return TextFormat.colorize(raw);
    }

    /** Sends a (possibly multi-line) message to a command sender. Empty messages send nothing. */
    public static void send(CommandSender sender, String path, String defaultMsg, String... args) {
        String msg = getMessage(path, defaultMsg, args);
        if (msg == null || msg.isEmpty()) return;
        for (String line : msg.split("\n")) {
            sender.sendMessage(line);
        }
    }

    /** Shows a message above the player's hotbar. */
    public static void sendActionBar(Player player, String message) {
        player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(message));
    }

    /** Plays the sound configured under {@code sounds.<configKey>} if the player has sounds enabled. */
    public static void playSound(Player player, String configKey, String def, float volume, float pitch) {
        if (!SoundPreference.soundsEnabled(player)) return;
        String sound = DonutCrates.getInstance().getConfig().getString("sounds." + configKey, def);
        SoundLookup.playSound(player, sound, volume, pitch);
    }
}
