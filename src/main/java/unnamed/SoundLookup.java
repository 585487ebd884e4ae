package unnamed;

import java.util.Locale;

import org.bukkit.Sound;
import org.bukkit.entity.Player;

public final class SoundLookup {

    /** Plays a sound by the name that config gives (UI_BUTTON_CLICK); an empty or unknown name plays nothing. */
    public static void playSound(Player player, String name, float volume, float pitch) {
        if (name == null || name.isBlank()) {
            return;
        }
        Sound sound;
        try {
            sound = Sound.valueOf(name.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException unknown) {
            return;
        }
        player.playSound(player.getLocation(), sound, volume, pitch);
    }
}
