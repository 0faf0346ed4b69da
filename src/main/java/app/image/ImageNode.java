package app.image;

import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;

import java.util.Objects;

/**
 * Glide model of a cloud picture: which node, in which space, at which thumbnail size
 * ("160_160", "1280_1280"; null for the original). Equal models share Glide's cache entries.
 */
public class ImageNode {

    public final String nid;
    public final String name;
    public final String ownerQid;
    public final String fileHash;
    public final String size;
    public final long scid;
    public final int spaceType;

    public ImageNode(String nid, String name, String ownerQid, String fileHash, String size, long scid, int spaceType) {
        this.nid = nid;
        this.name = name;
        this.ownerQid = ownerQid;
        this.fileHash = fileHash;
        this.size = size;
        this.scid = scid;
        this.spaceType = spaceType;
    }

    /**
     * The original picture (no thumbnail size).
     */
    public ImageNode(String nid, String name, String ownerQid, String fileHash, long scid, int spaceType) {
        this(nid, name, ownerQid, fileHash, null, scid, spaceType);
    }

    public ImageNode(NodeModel node, String size, int spaceType) {
        this(node.nid, node.filePath, node.ownerQid, node.fileHash, size, node.scid, spaceType);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ImageNode)) {
            return false;
        }
        ImageNode other = (ImageNode) o;
        return scid == other.scid && spaceType == other.spaceType
                && Objects.equals(nid, other.nid) && Objects.equals(fileHash, other.fileHash)
                && Objects.equals(size, other.size);
    }

    @Override
    public int hashCode() {
        return Objects.hash(nid, fileHash, size, scid, spaceType);
    }

    @Override
    public String toString() {
        return "ImageNode{" + nid + ", " + fileHash + ", " + size + ", space " + spaceType + "}";
    }
}
