package unnamed;

public final class TextFilter {

    /**
     * Replaces each letter a-z (in any case) with the character at the same index of a replacement alphabet.
     * Color codes ({@code &} or {@code §} and the character after it) are kept as they are.
     */
    public static String filterText(String text) {
        if (text == null) return "";
        StringBuilder out = new StringBuilder(text.length());
        boolean skipNext = false;

        for (char c : text.toCharArray()) {
            if (skipNext) {
                out.append(c);
                skipNext = false;
                continue;
            }

            if (c == '&' || c == '\u00A7') {
                out.append(c);
                skipNext = true;
                continue;
            }

            out.append(mapLetter(c));
        }

        return out.toString();
    }

    private static char mapLetter(char c) {
        final String az = "abcdefghijklmnopqrstuvwxyz";
        final String target = "ᴀʙᴄᴅᴇꜰɢʜɪᴊᴋʟᴍɴᴏᴘǫʀꜱᴛᴜᴠᴡxʏᴢ";
        int idx = az.indexOf(Character.toLowerCase(c));
        return idx >= 0 ? target.charAt(idx) : c;
    }
}
