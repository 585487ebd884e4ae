package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public final class FileUtil {

    /** Writes through a temporary file that then takes the file's place, so no half-written file is left. */
    public static void write(File file, String text) throws IOException {
        Path dir = file.getAbsoluteFile().getParentFile().toPath();
        Files.createDirectories(dir);
        Path temp = Files.createTempFile(dir, file.getName(), ".tmp");
        try {
            Files.writeString(temp, text, StandardCharsets.UTF_8);
            Files.move(temp, file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } finally {
            Files.deleteIfExists(temp);
        }
    }
}
