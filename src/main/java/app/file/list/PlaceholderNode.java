package app.file.list;

import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;

/**
 * A timeline cell whose image is not loaded yet: it stands in the day's list by position only
 * (no nid), so its selection is kept by index until the real node replaces it.
 */
public class PlaceholderNode extends NodeModel {
}
