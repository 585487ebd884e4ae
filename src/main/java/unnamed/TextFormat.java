package unnamed;

import java.math.BigDecimal;
import java.math.RoundingMode;

import net.md_5.bungee.api.ChatColor;

public final class TextFormat {

    private static final String[] SUFFIXES = {"", "k", "m", "b", "t"};

    /** Turns & colour codes into colours. */
    public static String colorize(String text) {
        return text == null ? "" : ChatColor.translateAlternateColorCodes('&', text);
    }

    /**
     * Whole numbers without decimals, others with at most two; from 1000 on with the suffixes that
     * NumberParser reads: 1500 gives "1.5k", 12.345 gives "12.35".
     */
    public static String formatCompact(double value) {
        int suffix = 0;
        while (Math.abs(value) >= 1000 && suffix < SUFFIXES.length - 1) {
            value /= 1000;
            suffix++;
        }
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString() + SUFFIXES[suffix];
    }
}
