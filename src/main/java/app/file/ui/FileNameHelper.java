package app.file.ui;

/**
 * Splits a node's full name ("/docs/b.txt") into the parent prefix ("/docs/") and the base name
 * ("b.txt").
 */
public class FileNameHelper {

    public static String getBaseName(String name) {
        return FileUtils2.getFileName(name);
    }

    /**
     * The parent path with a trailing "/", "/" for a node at the root.
     */
    public static String getParentPrefix(String name) {
        String parent = FileUtils2.getParentPath(name);
        return parent.endsWith("/") ? parent : parent + "/";
    }
}
