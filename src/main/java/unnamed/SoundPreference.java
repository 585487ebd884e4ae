package unnamed;

import net.byebye.donutCrates.DonutCrates;

import org.bukkit.entity.Player;

public final class SoundPreference {

    /** Sounds are on unless config's sounds.enabled turns them off. */
    public static boolean soundsEnabled(Player player) {
        return DonutCrates.getInstance().getConfig().getBoolean("sounds.enabled", true);
    }
}
