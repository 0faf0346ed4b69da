/*
 * Routes a local file path to the helper for the chosen target, building a new QQ or WeChat helper
 * on each call. QQ and both WeChat targets share the path as an image, while SYSTEM shares it as a
 * file through the chooser.
 */
package app.share;

import android.app.Activity;

import java.io.File;

public class ShareDispatcher {
	public final Activity activity;
	
	public enum ShareTarget {
		QQ, WX_SESSION, WX_TIMELINE, SYSTEM
	}
	
	public ShareDispatcher(Activity activity) {
		this.activity = activity;
	}
	
	public void dispatch(ShareTarget platform, String path) {
		switch (platform) {
			case QQ:
				new QqShareHelper(activity).shareImage(path);
				break;
			case WX_SESSION:
				new WeChatShare(activity).shareImageToSession(path);
				break;
			case WX_TIMELINE:
				new WeChatShare(activity).shareImageToTimeline(path);
				break;
			case SYSTEM:
				IntentShare.shareFileWithChooserDefault(activity, new File(path));
				break;
		}
	}
}
