/*
 * Sends images, files, web pages and mini-program cards to WeChat, through the SDK's IWXAPI or,
 * for files, an explicit ACTION_SEND intent. Every entry point first checks isWeChatInstalled.
 * Local images reach WeChat as FileProvider content URIs with read access granted to its package.
 * Thumbnails come from decodeScaledBitmap, a subsampled decode to roughly 300 px on the long side,
 * followed by compressBitmap, and each request carries an id from newTransaction. shareMiniProgram
 * downloads its thumbnail off the main thread and returns a cancellable Subscription; the other
 * methods run synchronously on the caller's thread.
 */
package app.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.qihoo.cloudisk.R;
import com.qihoo360.mobilesafe.businesscard.util.FileUtils;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.common.dialog.ToastUtils;
import app.log.LogHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutionException;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.Exceptions;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class WeChatShare {

	/**
	 * Created in the constructor for WECHAT_APP_ID and used for the install check and for web page
	 * and mini-program sends. The image shares create a separate instance to send their requests.
	 */
	public final IWXAPI api;
	public Activity activity;

	public WeChatShare(Activity activity) {
		this.activity = activity;
		this.api = WXAPIFactory.createWXAPI(activity, WECHAT_APP_ID);
	}

		public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

		/**
		 * Appends the current time in milliseconds to the type, giving "img" followed by the
		 * millis. A null type gives the millis alone, and two calls with the same type in one
		 * millisecond return the same id.
		 */
		public final String newTransaction(String type) {
			if (type == null) {
				return System.currentTimeMillis() + "";
			}
			return type + System.currentTimeMillis();
		}

		public Bitmap decodeScaledBitmap(String path) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass fills only outWidth and outHeight without allocating pixels, so
			// scaleOptions can pick a sample size before the real decode.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			options.inJustDecodeBounds = false;
			scaleOptions(options);
			// Returns null when the file cannot be decoded as an image.
			return BitmapFactory.decodeFile(path, options);
		}

		public final void scaleOptions(BitmapFactory.Options options) {
			// Fits the source into a 300 px box that keeps its aspect ratio, then sets
			// inSampleSize to the ceiling of the long side over its target. For example, 1200x800
			// gives a 300x200 target and inSampleSize ceil(1200/300) = 4; 600x900 gives 200x300
			// and 3; 200x100 needs no reduction, so the sample size stays 1. Only inSampleSize
			// steers the next decode, because the decoder writes outWidth and outHeight itself.
			int width = options.outWidth;
			int height = options.outHeight;
			int lenLimit = 300;
			if (width > height) {
				height = (int) (lenLimit * height * 1.0 / width);
				width = lenLimit;
			} else {
				width = (int) (lenLimit * width * 1.0 / height);
				height = lenLimit;
			}

			int inSample = 1;
			if (options.outWidth > options.outHeight && options.outWidth > width) {
				inSample = (int) (Math.ceil(options.outWidth * 1.0 / width));
			} else if (options.outWidth <= options.outHeight && options.outHeight > height) {
				inSample = (int) (Math.ceil(options.outHeight * 1.0 / height));
			}
			options.outWidth = width;
			options.outHeight = height;
			options.inSampleSize = inSample;
		}

		/**
		 * Blocks until Glide has the original-size file and returns it. Download failures surface
		 * as ExecutionException.
		 */
		public final File downloadFile(Context context, String url) throws InterruptedException, ExecutionException {
			// 同步获取请求结果。耗时操作，应该在线程中调用
			return Glide.with(context).downloadOnly()
				.load(url).submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
		}

		public String grantFileUri(Context context, File file) {
			// A null or missing file returns null, which the image shares pass unchanged to
			// setImagePath.
			if (file != null && file.exists()) {
				Uri uri = FileProvider.getUriForFile(context,
					context.getPackageName() + ".provider", file);

				// WeChat reads the image in its own process, so the content URI needs an explicit
				// read grant to its package.
				context.grantUriPermission("com.tencent.mm", uri,
					Intent.FLAG_GRANT_READ_URI_PERMISSION);

				return uri.toString();
			}
			return null;
		}

		public boolean isWeChatInstalled(Context context) {
			return api.isWXAppInstalled();
		}

		/**
		 * Returns true only when WeChat's launch intent exists and has been started. Not installed
		 * (which also shows a toast), no launch intent, or a thrown exception all return false.
		 */
		public boolean launchWeChat(){
			if (!isWeChatInstalled(activity)) {
				ToastUtils.showSuccessRes(activity, R.string.wechat_not_installed);
				return false;
			}
			try {
				Intent intent = activity.getPackageManager()
					.getLaunchIntentForPackage("com.tencent.mm");
				if (null != intent) {
					intent.putExtra("LauncherUI.From.Scaner.Shortcut", true);
					activity.startActivity(intent);
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		public void shareFileToWeChat(Context context, File file) {
			if (!isWeChatInstalled(activity)) {
				ToastUtils.showSuccessRes(activity, R.string.wechat_not_installed);
				return;
			}

			try {
				boolean hasSuccess = false;
				// Limiting the intent to WeChat's package and then to the activity named
				// ShareImgUI picks that one share screen out of WeChat's ACTION_SEND handlers.
				Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SEND);
				intent.setPackage("com.tencent.mm");
				intent.putExtra(Intent.EXTRA_STREAM, uri);
				String extension = MimeTypeMap.getFileExtensionFromUrl(file.getAbsolutePath());
				String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
				intent.setType(mimetype != null ? mimetype : "*/*");

				PackageManager packageManager = context.getPackageManager();
				List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, 0);
				if (resolveInfos != null && !resolveInfos.isEmpty()) {
					for (ResolveInfo resolveInfo : resolveInfos) {
						// 只交给微信的分享界面处理
						if (resolveInfo.activityInfo.name.equals("com.tencent.mm.ui.tools.ShareImgUI")) {
							intent.setComponent(new ComponentName("com.tencent.mm",
								resolveInfo.activityInfo.name));
							context.startActivity(intent);
							hasSuccess = true;
							break;
						}
					}
				}
				else {
					ToastUtils.showSuccessRes(context, R.string.system_not_support);
				}

				// Ending without a match, including an empty query result, becomes an exception so
				// that the catch shows the not-supported toast.
				if (!hasSuccess) {
					throw new RuntimeException("share file to wechat failed");
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				ToastUtils.showSuccessRes(context, R.string.system_not_support);
			}
		}

		/**
		 * Encodes as JPEG at quality 75. With recycle true the bitmap cannot be used afterwards,
		 * and every caller in this class passes true, so a thumb given to the web page shares must
		 * not be reused by its owner.
		 */
		public static byte[] compressBitmap(Bitmap bitmap, boolean recycle) {
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			int quality = 75;

			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);

			if (recycle)
				bitmap.recycle();
			return outputStream.toByteArray();
		}

	/**
	 * 分享图片到微信会话
	 *
	 * @param path 本地文件地址
	 */
	public void shareImageToSession(String path) {
		try {
			if (isWeChatInstalled(activity)) {
				WXImageObject imgObj = new WXImageObject();
				File file = new File(path);

				String uri = grantFileUri(activity, file);
				imgObj.setImagePath(uri);

				WXMediaMessage msg = new WXMediaMessage();
				msg.mediaObject = imgObj;
				// An undecodable file gives a null bitmap, which makes compressBitmap throw; the
				// surrounding catch only prints the trace.
				Bitmap bitmap = decodeScaledBitmap(path);
				byte[] bytes = compressBitmap(bitmap, true);
				msg.thumbData = bytes;

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = newTransaction("img");
				req.message = msg;
				req.scene = SendMessageToWX.Req.WXSceneSession;
				WXAPIFactory.createWXAPI(activity, WECHAT_APP_ID).sendReq(req);
			}
			else {
				ToastUtils.showSuccessRes(activity, R.string.wechat_not_installed);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

		/**
		 * 分享图片到微信朋友圈
		 *
		 * @param path 本地文件地址
		 */
		public void shareImageToTimeline(String path) {
			if (isWeChatInstalled(activity)) {
				WXImageObject imgObj = new WXImageObject();
				File file = new File(path);
				String uri = grantFileUri(activity, file);
				imgObj.setImagePath(uri);

				WXMediaMessage msg = new WXMediaMessage();
				msg.mediaObject = imgObj;
				Bitmap bitmap = decodeScaledBitmap(path);
				// Unlike the session share, an undecodable image ends this call quietly, with no
				// request sent and no toast.
				if (bitmap == null) {
					return;
				}
				byte[] bytes = compressBitmap(bitmap, true);
				msg.thumbData = bytes;

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = newTransaction("img");
				req.message = msg;
				req.scene = SendMessageToWX.Req.WXSceneTimeline;

				WXAPIFactory.createWXAPI(activity, WECHAT_APP_ID).sendReq(req);

			}
			else {
				ToastUtils.showSuccessRes(activity, R.string.wechat_not_installed);
			}

		}

		public void shareWebpageToSession(String url, String title, String desc,Bitmap thumb) {
			if (isWeChatInstalled(activity)) {
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = url;
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = title;
				msg.description = desc;
				// The caller's thumb is recycled here.
				msg.thumbData = WeChatShare.compressBitmap(thumb, true);

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = newTransaction("webpage");
				req.message = msg;
				req.scene = SendMessageToWX.Req.WXSceneSession;
				api.sendReq(req);

			}
			else {
				ToastUtils.showSuccessRes(activity, R.string.wechat_not_installed);
			}


		}

		/*******************************分享网页******************************************/
		public void shareWebpageToTimeline(String url, String title, String desc,Bitmap thumbBmp) {
			if (isWeChatInstalled(activity)) {
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = url;
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = title;
				msg.description = desc;
				msg.thumbData = WeChatShare.compressBitmap(thumbBmp, true);

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = newTransaction("webpage");
				req.message = msg;
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
				api.sendReq(req);


			}
			else {
				ToastUtils.showSuccessRes(activity, R.string.wechat_not_installed);
			}
		}

		/*******************************分享小程序******************************************/
		public Subscription shareMiniProgram(final Context context, int shareType, final String userName,
												 final int miniprogramType, final String path, final String title,
												 final String description, String miniProgramImageUrl,
												 final String webpageUrl, final boolean withShareTicket) {
			if (!isWeChatInstalled(activity)) {
				ToastUtils.showSuccessRes(activity, R.string.wechat_not_installed);
				// An empty Observable completes at once, so the returned Subscription is already
				// finished and no callback runs.
				return Observable.empty().subscribe();
			}

			// Downloads the thumbnail on the io scheduler, requires a non-empty file, scales it down
			// to a JPEG thumbnail, then builds and sends the message on the main thread with those
			// bytes as thumbData. Any failure goes to the error callback, which only logs.
			return Observable.just(miniProgramImageUrl)
				.map(new Func1<String, File>() {
					@Override
					public File call(String s) {
						try {
							return downloadFile(context, s);
						} catch (ExecutionException e) {
							// Exceptions.propagate wraps the checked exceptions in a
							// RuntimeException so they reach the error callback.
							throw Exceptions.propagate(e);
						} catch (InterruptedException e) {
							throw Exceptions.propagate(e);
						}
					}
				})
				.doOnNext(new Action1<File>() {
					@Override
					public void call(File file) {
						boolean hasFile = file != null && file.exists() && file.length() > 0;
						if (!hasFile) {
							// A missing or zero-length download becomes an error before any
							// decoding is tried.
							throw Exceptions.propagate(new IllegalStateException("black file"));
						}
					}
				})
				.map(new Func1<File, byte[]>() {
					@Override
					public byte[] call(File file) {
						// A decode failure yields null, and compressBitmap then throws, which
						// RxJava routes to the error callback.
						return compressBitmap(decodeScaledBitmap(file.getAbsolutePath()), true);
					}
				})
				.doOnNext(new Action1<byte[]>() {
					@Override
					public void call(byte[] bytes) {
						boolean hasBytes = bytes != null && bytes.length != 0;
						if (!hasBytes) {
							throw Exceptions.propagate(new IllegalStateException("read file " +
								"error"));
						}
					}
				})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<byte[]>() {
					@Override
					public void call(byte[] bytes) {
						// Runs on the main thread and copies the captured arguments into the
						// mini-program object.
						WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
						miniProgramObj.webpageUrl = webpageUrl;
						miniProgramObj.miniprogramType = miniprogramType;
						miniProgramObj.userName = userName;
						miniProgramObj.path = path;
						miniProgramObj.withShareTicket = withShareTicket;


						WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
						msg.title = title;
						msg.description = description;
						msg.thumbData = bytes;

						// A shareType of 1 sends the card to a chat. A value of 2 instead opens
						// the mini program directly with userName, path and type, ignoring the
						// built message and thumbnail. Any other value sends nothing.
						if (shareType == 0x01) {
							SendMessageToWX.Req req = new SendMessageToWX.Req();
							req.transaction = newTransaction("webpage");
							req.message = msg;
							req.scene = SendMessageToWX.Req.WXSceneSession;
							api.sendReq(req);
						}
						else if (shareType == 0X02) {
							WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
							req.userName = userName;
							req.path = path;
							req.miniprogramType = miniprogramType;
							api.sendReq(req);
						}


					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						throwable.printStackTrace();
						LogHelper.error("share_mini_program", throwable);
					}
				});
		}
}
