/*
 * hasContent is true when permission is positive; isValidStatus accepts only status 0, 1 or 2.
 */
package app.transfer.db;

import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;

public final class FileChecks {

    public static boolean hasContent(NodeModel nodeModel) {
        return nodeModel.permission > 0;
    }

    public static boolean isValidStatus(int i) {
        return i >= 0 && i <= 2;
    }
}
