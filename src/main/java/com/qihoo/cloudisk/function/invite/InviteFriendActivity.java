/*
 * Shows the signed-in account's invite QR picture and lets the user share it. On creation the
 * screen fetches invite data for the account's email and user id and downloads the picture on an
 * I/O thread. It copies the picture to share.jpg in the app's external files directory, then on
 * the main thread displays that copy and wires four share buttons to its path. The image view and
 * a subscription set are shared across these steps, and the set is cleared when the activity is
 * destroyed.
 */
package com.qihoo.cloudisk.function.invite;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;
import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.base.BaseActivity;
import com.qihoo.cloudisk.widget.titlebar.TitleBarLayout;

import app.cloud.client.feature.account.AccountManager;
import app.file.ui.FileUtils2;
import app.invite.model.RedPacketRepository;
import com.qihoo.cloudisk.share.ShareImage;
import com.qihoo.cloudisk.widget.dialog.LoadingDialogManager;
import app.rx.ext.SubscriptionExtKt;

import java.io.File;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public final class InviteFriendActivity extends BaseActivity {

    public static final Companion Companion = new Companion();
    public ImageView ivInvite;
    public final CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Both account values are read once, when the activity object is created, so a later account
     * change does not affect a screen that is already open.
     */
    public final String qid = AccountManager.getInstance().getEmail();
    public final String eid = AccountManager.getInstance().getUserId();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friend);
        loadInviteQrCode();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        subscriptions.clear();
    }

    public final void loadInviteQrCode() {
        // This must run after setContentView, because both views are looked up in the inflated
        // layout; ivInvite is also used by the success and error callbacks below.
        TitleBarLayout titleBar = (TitleBarLayout) findViewById(R.id.title_bar);
        ivInvite = (ImageView) findViewById(R.id.iv_invite);

        titleBar.setTitle(R.string.text_invite_friend);
        LoadingDialogManager.showLoading(this);
        // observeOn moves the following steps to an I/O thread, because the Glide get() call below
        // blocks until the download finishes and must not run on the main thread.
        Subscription subscription = RedPacketRepository.instance.getInviteQrCode(qid, eid)
                .observeOn(Schedulers.io())
                .map((data) -> {
                    try {
                        // downloadOnly with SIZE_ORIGINAL fetches the picture as a file at full
                        // size without decoding it, and get() waits for that file.
                        return Glide.with(this)
                                .load(data.getInvitePicUrl())
                                .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                                .get();
                    } catch (Throwable throwable) {
                        // The map function cannot declare checked exceptions, so any failure from
                        // get() is rethrown unchanged and reaches the error callback below.
                        throw sneakyThrow(throwable);
                    }
                })
                .map((file) -> {
                    // Each successful load overwrites the same share.jpg, so the share buttons
                    // point at the most recently copied picture.
                    File newFile = new File(this.getExternalFilesDir(null), "share.jpg");
                    FileUtils2.copyFile(file, newFile);
                    return newFile;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((file) -> {
                    LoadingDialogManager.dismissLoading();
                    // Disk and memory caching are turned off so the picture is decoded from the
                    // file on each load; a failed decode shows the error drawable.
                    RequestBuilder<Drawable> request = Glide.with(this)
                            .load(file)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .error(R.drawable.invite_qrcode_error)
                            .dontTransform()
                            .dontAnimate();
                    request.into(ivInvite);

                    // Share handlers are attached only after a successful download, so until then
                    // these four views get no click action from this code.
                    findViewById(R.id.tv_wechat).setOnClickListener((view) -> {
                        new ShareImage(this).share(ShareImage.Dest.WX_SESSION,
                                file.getAbsolutePath());
                    });
                    findViewById(R.id.tv_wechat_timeline).setOnClickListener((view) -> {
                        new ShareImage(this).share(ShareImage.Dest.WX_TIMELINE,
                                file.getAbsolutePath());
                    });
                    findViewById(R.id.tv_qq).setOnClickListener((view) -> {
                        new ShareImage(this).share(ShareImage.Dest.QQ,
                                file.getAbsolutePath());
                    });
                    findViewById(R.id.tv_other_app).setOnClickListener((view) -> {
                        new ShareImage(this).share(ShareImage.Dest.SYSTEM,
                                file.getAbsolutePath());
                    });
                }, (throwable) -> {
                    if (throwable != null) {
                        throwable.printStackTrace();
                    }
                    // On any failure the error picture replaces the QR code and the loading dialog
                    // is closed.
                    ivInvite.setImageResource(R.drawable.invite_qrcode_error);
                    LoadingDialogManager.dismissLoading();
                });
        // Keeping the subscription lets onDestroy unsubscribe it, so no callback reaches the views
        // after the screen is gone.
        SubscriptionExtKt.addTo(subscription, subscriptions);
    }

    // Rethrows any throwable, checked ones included, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final class Companion {
        public Companion() {}

        /**
         * Starts the screen with a plain intent and no extras, since the account data comes from
         * AccountManager.
         */
        public final void start(Context context) {
            context.startActivity(new Intent(context, InviteFriendActivity.class));
        }
    }
}
