package unnamed;

import java.math.BigDecimal;
import java.util.Locale;

/** Parses player-typed amounts such as {@code 1.5k}, {@code 2m} or {@code 1,234}. */
public final class NumberParser {

    /** Returns the value, or -1 when the input is not a finite number >= 0. */
    public static double parseAmount(String input) {
        if (input == null) {
            return -1.0D;
        }
        // Commas and underscores are dropped, so "1,234" and "1_234" both read as 1234.
        // Lowercasing uses the root locale.
        String text = input.trim().toLowerCase(Locale.ROOT).replace(",", "").replace("_", "");
        if (text.isEmpty()) {
            return -1.0D;
        }

        double multiplier = 1.0D;
        // Only one trailing suffix counts: "1.5k" gives 1500, while "1kk" fails to parse.
        char last = text.charAt(text.length() - 1);
        switch (last) {
            case 'k' -> multiplier = 1000.0D;
            case 'm' -> multiplier = 1_000_000.0D;
            case 'b' -> multiplier = 1_000_000_000.0D;
            case 't' -> multiplier = 1_000_000_000_000.0D;
            default -> {
            }
        }
        if (multiplier != 1.0D) {
            text = text.substring(0, text.length() - 1);
        }

        try {
            // BigDecimal refuses "NaN" and "Infinity" text but accepts exponents. A huge value
            // such as "1e400" still becomes infinite here.
            double value = new BigDecimal(text).doubleValue() * multiplier;
            // Reject non-finite and negative results.
            if (Double.isNaN(value) || Double.isInfinite(value) || value < 0.0D) {
                return -1.0D;
            }
            return value;
        } catch (NumberFormatException e) {
            return -1.0D;
        }
    }

    /** Parses a positive whole number amount, or -1. */
    public static int parseWhole(String input) {
        double value = parseAmount(input);
        // Zero, fractions and values above the int range return -1. "1.5k" gives 1500, but "1.5"
        // gives -1.
        if (value <= 0.0D || value > Integer.MAX_VALUE || value != Math.floor(value)) {
            return -1;
        }
        return (int) value;
    }
}
