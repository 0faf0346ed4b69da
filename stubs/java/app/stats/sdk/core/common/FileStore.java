// Stand-in for the stats (analytics) SDK core: the SDK can't be had; plain text files, read gives "" when missing.
package app.stats.sdk.core.common;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class FileStore {
    private FileStore() {
    }

    public static String read(String path) {
        try {
            File f = new File(path);
            return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            return "";
        }
    }

    public static void write(String path, String content) {
        try {
            Files.write(new File(path).toPath(), content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignored) {
        }
    }
}
