package app.file.ui;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;

/**
 * File-type checks of the list rows, search results and gallery: which nodes are pictures (shown
 * as thumbnails, loaded from the local copy, put in the gallery) and which icon a type gets.
 */
public final class DocumentChecker {

    /**
     * The picture extensions of FileUtils2.imageExtensions (kept here so this class stands on its own).
     */
    private static final String[] IMAGE_EXTENSIONS = {"bmp", "jpg", "jpeg", "gif", "png", "ico"};

    private DocumentChecker() {
    }

    /**
     * Text after the last dot, lowercased; "" without a dot.
     */
    private static String extensionOf(String name) {
        if (name == null) {
            return "";
        }
        int pos = name.lastIndexOf('.');
        return pos == -1 ? "" : name.substring(pos + 1).toLowerCase();
    }

    /**
     * A picture by its extension; folders and null nodes are not.
     */
    public static boolean isImage(NodeModel node) {
        if (node == null || node.isDir()) {
            return false;
        }
        String ext = extensionOf(node.getFileName());
        for (String image : IMAGE_EXTENSIONS) {
            if (image.equals(ext)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the gallery takes the node: pictures only.
     */
    public static boolean isDocument(NodeModel node) {
        return isImage(node);
    }

    /**
     * Whether a row shows a picture preview instead of the type icon.
     */
    public static boolean isPreviewable(NodeModel node) {
        return isImage(node);
    }

    /**
     * Whether a finished download can be shown from the local file as the row's thumbnail.
     */
    public static boolean supportsThumbnail(NodeModel node) {
        return isImage(node);
    }

    /**
     * Whether the local copy of a downloaded node can be decoded for display.
     */
    public static boolean isLocallyAvailable(NodeModel node) {
        return isImage(node);
    }

    /**
     * The type icon of an extension. The tree names no per-type icons, so every type gets the
     * generic file icon.
     */
    public static int getIconResId(String ext) {
        return R.drawable.ic_type_unknown;
    }

    public static int getFileCount(String path) {
        return getIconResId(extensionOf(path));
    }
}
