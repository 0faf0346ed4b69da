/*
 * Sends a prepared file to QQ through QqShareHelper, and only when the click listener's context is
 * an Activity. shareType 1, the category ShareHelper treats as a picture, is shared as an image,
 * and any other value is shared as a file.
 */
package app.share.dialog;

import android.app.Activity;

import app.share.QqShareHelper;

import java.io.File;

public class QqShareCallback implements ShareHelper.FileCallback {

    public final ShareClickListener owner;

    public QqShareCallback(ShareClickListener clickListener) {
        owner = clickListener;
    }

    @Override
    public void onFile(File file) {
        if (owner.context instanceof Activity) {
            if (owner.shareType == 1) {
                QqShareHelper qqShare = new QqShareHelper((Activity) owner.context);
                qqShare.shareImage(file.getAbsolutePath());
            } else {
                QqShareHelper qqShare = new QqShareHelper((Activity) owner.context);
                qqShare.shareFile(file.getAbsolutePath());
            }
        }
    }
}
