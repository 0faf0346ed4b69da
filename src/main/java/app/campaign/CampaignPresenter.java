/*
 * Fetches campaign configs for the current account, downloads the image of each campaign that is
 * not filtered out, and shows it on the main thread as a centered dialog or as a small corner
 * image inflated from a stub in the home view. loadCampaigns drives the pipeline and hands each
 * item to showCampaignBig2 or showCampaignSmall2 according to its position value. Clicks in the
 * small view are reported through CampaignReporter. The subscription sits in a shared
 * CompositeSubscription, so the owner calls dispose to drop pending downloads and display
 * callbacks.
 */
package app.campaign;

import android.app.Activity;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.base.UriJumpActivity;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;
import com.qihoo.cloudisk.function.campaign.CampaignApi;
import com.qihoo.cloudisk.function.campaign.CampaignConfigItem;
import com.qihoo.cloudisk.function.campaign.CampaignDialog;

import app.cloud.client.feature.account.AccountManager;

import java.io.File;
import java.util.Objects;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import app.log.LogHelper;
import app.rx.ext.SubscriptionExtKt;

/**
 * 首页运营活动展示逻辑
 */

public final class CampaignPresenter {

    public final String TAG = "CampaignPresenter";

    /**
     * Holds the loadCampaigns subscriptions. clear() unsubscribes them but leaves the composite
     * usable for later loads.
     */
    public final CompositeSubscription subscriptions = new CompositeSubscription();

    public void dispose() {
        subscriptions.clear();
    }

    //显示大图广告
    public void showCampaignBig2(final Activity activity, final CampaignConfigItem config) {
        final CampaignDialog dialog = new CampaignDialog(activity, config);
        dialog.show();
    }

    //显示右下角小图广告
    public void showCampaignSmall2(View homeFragmentView, final Activity activity,
                                   final CampaignConfigItem config) {
        // The stub is replaced by its layout when inflated, so a second call on the same home view
        // finds no stub and returns. Only one small campaign can be shown per home view.
        ViewStub stub = (ViewStub) homeFragmentView.findViewById(R.id.stub_ad_image_layout_small);
        // The stub is replaced by its layout once it is inflated. A second call on the same home
        // view therefore finds no stub and returns, so only one small campaign can be shown per
        // home view.
        if (stub == null) {
            return;
        }
        final View inflatedView = stub.inflate();
        final View campaignLayout = inflatedView.findViewById(R.id.layout_campaign_small);
        final ImageView adImage = (ImageView) inflatedView.findViewById(R.id.iv_ad_image);
        final ImageView adClose = (ImageView) inflatedView.findViewById(R.id.iv_ad_close);
        // Loads the local file path that loadCampaigns stored with setLocalImage, not the remote
        // URL. Disk and memory caching are turned off below.
        RequestBuilder<Drawable> request = Glide.with(activity)
                .load(config.getLocalImage());
        //关闭缓存
        request.diskCacheStrategy(DiskCacheStrategy.NONE);
        request.skipMemoryCache(true);
        request.into(adImage);
        adImage.setOnClickListener(v -> {
            CampaignReporter.instance.report(CampaignReporter.ReportAction.ACTION_CLICK_IMAGE, config);
            //点击图片后消失
            if (config.getDisappearOnClick() == 1) {
                campaignLayout.setVisibility(View.GONE);
            }
            //跳转到活动页面
            UriJumpActivity.Companion.start(activity, config.getLinkUrl());
        });
        // The close button is shown only when showClose is exactly 1. Any other value hides it.
        adClose.setVisibility(config.getShowClose() == 1 ? View.VISIBLE : View.GONE);
        //关闭按钮
        adClose.setOnClickListener(v -> {
            // Closing hides the layout and passes the config to saveLocalImage. The filter in
            // loadCampaigns compares the stored value with the feqId to skip campaigns that were
            // already shown.
            campaignLayout.setVisibility(View.GONE);
            CampaignReporter.instance.report(CampaignReporter.ReportAction.ACTION_CLICK_CLOSE, config);
            //保存已显示过的feqId
            CampaignConfigItem.Companion.saveLocalImage(config);
        });
    }

    //显示运营活动页面
    public void loadCampaigns(final Activity activity, final View homeFragmentView) {
        //从服务器拉取当前对应的广告
        final String qid = AccountManager.getInstance().getEmail();
        final String eid = AccountManager.getInstance().getUserId();
        // Each config in the response's data list becomes its own emission. It is then filtered,
        // downloaded and finally displayed.
        SubscriptionExtKt.addTo(CampaignApi.INSTANCE.getConfig(qid, eid)
                .observeOn(Schedulers.io())
                .flatMap(campaignConfigs -> Observable.from(campaignConfigs.getData()))
                .filter(item -> !Objects.equals(item.getFeqId(), CampaignConfigItem.Companion.loadLocalImage(item)))
                .doOnNext(campaignConfig -> {
                    // The blocking get() runs on the io scheduler set just above. A failed
                    // download is rethrown unchanged, which ends the whole stream in the error
                    // handler, so later campaigns from the same response are not shown.
                    try {
                        //按原始尺寸下载图片
                        File file = Glide.with(activity).downloadOnly()
                                .load(campaignConfig.getImageUrl())
                                .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                        campaignConfig.setLocalImage(file.getAbsolutePath());
                    } catch (Throwable throwable) {
                        throw rethrow(throwable);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(campaignConfig -> {
                    //显示运营活动
                    int position = campaignConfig.getPosition();
                    // Position 1 shows the centered dialog and position 2 the corner image. Any
                    // other value is ignored.
                    switch (position) {
                        case 1:
                            //显示中间大图
                            showCampaignBig2(activity, campaignConfig);
                            break;
                        case 2:
                            //显示右下角小图
                            showCampaignSmall2(homeFragmentView, activity, campaignConfig);
                            break;
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    LogHelper.logThrowable(TAG, throwable);
                }), subscriptions);
    }

    //将受检异常原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original Throwable, checked or not,
        // propagates without wrapping. The RuntimeException return type lets callers write "throw
        // rethrow(...)" to end the block.
        throw (T) thrown;
    }
}
