/*
 * Sends a prepared file to WeChat chat when the click listener's context is an Activity. shareType
 * 1 goes through ShareDispatcher as a WX_SESSION share of the file path, and any other type goes
 * through WeChatShare with the File itself.
 */
package app.share.dialog;

import android.app.Activity;

import app.share.ShareDispatcher;
import app.share.WeChatShare;

import java.io.File;

public class WeChatShareCallback implements ShareHelper.FileCallback {

    public final ShareClickListener owner;

    public WeChatShareCallback(ShareClickListener clickListener) {
        owner = clickListener;
    }

    @Override
    public void onFile(File file) {
        if (owner.context instanceof Activity) {
            if (owner.shareType == 1) {
                ShareDispatcher wxShare = new ShareDispatcher((Activity) owner.context);
                wxShare.dispatch(ShareDispatcher.ShareTarget.WX_SESSION, file.getAbsolutePath());
            } else {
                WeChatShare weChatShare = new WeChatShare((Activity) owner.context);
                weChatShare.shareFileToWeChat(owner.context, file);
            }
        }
    }

}
