/*
 * Full-screen landscape player that decides whether playback may start and then hosts a
 * PlayerFragment built from the VideoInfo2 in its launch intent. onCreate sets up the window and
 * starts the video SDK, then checks the player plugin. If the default plugin is marked installed,
 * or an installed plugin loads with code 0, it runs the network check. A load failure shows the
 * error code and closes the activity, and with no plugin it attaches the fragment at once. The
 * network check plays non-network URLs and Wi-Fi streams at once, closes when there is no network,
 * and asks for confirmation on mobile data.
 */
package com.qihoo.cloudisk.videoplayer;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.base.BaseActivity;
import com.qihoo.videocloud.QHVCPlayerPlugin;

import app.shared.common.player.NetworkType;
import app.shared.common.player.VideoInfo2;
import app.shared.common.player.VideoSdkHelper;
import app.player.PlayerFragment;
import app.common.dialog.ToastUtils;
import app.cloud.client.feature.account.AccountManager;
import app.update.TrafficWarningDialog;
import app.common.util.Analytics;

public class VideoPlayerActivity extends BaseActivity {
    public PlayerFragment playerFragment;
    public Dialog mobileDialog;

    public static void launch(Context context, VideoInfo2 videoInfo) {
        // A null model is ignored here, so the activity is not started without one; onCreate may
        // read its url.
        if (videoInfo == null) {
            return;
        }

        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra("INTENT_VIDEO_MODEL", videoInfo);

        context.startActivity(intent);
    }

    public final void showPluginLoadError(Context context, int errorCode) {
        Toast.makeText(context, getString(R.string.video_player_plugin_load_fail, errorCode), Toast
                .LENGTH_SHORT).show();
        finish();
    }

    /**
     * Static helper that the traffic dialog's confirm callback calls to attach the player.
     */
    public static void startPlayer(VideoPlayerActivity activity) {
        activity.attachPlayerFragment();
    }

    public final void attachPlayerFragment() {
        playerFragment = PlayerFragment.newInstance((VideoInfo2) getIntent().getSerializableExtra("INTENT_VIDEO_MODEL"));
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(android.R.id.content, playerFragment);
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        boolean handled = false;
        // Until the fragment is attached, back goes straight to the default handling, which
        // finishes the activity.
        if (playerFragment != null) {
            handled = playerFragment.onBackPressedHandled();
        }
        if (!handled) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();

        VideoInfo2 videoInfo = (VideoInfo2) getIntent().getSerializableExtra("INTENT_VIDEO_MODEL");

        initSdk();

        // The default-plugin flag is cleared and the plugin type set before the checks below read
        // them.
        QHVCPlayerPlugin.getInstance().setDefaultPluginInstalled(false);
        QHVCPlayerPlugin.getInstance().setPlayerPluginType("player_decoder");

        if (QHVCPlayerPlugin.getInstance().isDefaultPluginInstalled()) {
            checkNetworkAndPlay(videoInfo);
        } else if (QHVCPlayerPlugin.getInstance().isPluginInstalled()) {
            int errorCode = QHVCPlayerPlugin.getInstance().loadPlugin();
            // A return of 0 means the plugin loaded; any other code is shown in the toast, and
            // then the activity finishes.
            if (errorCode == 0) {
                checkNetworkAndPlay(videoInfo);
            } else {
                showPluginLoadError(this, errorCode);
            }
        } else {
            attachPlayerFragment();
        }
    }

    public final void checkNetworkAndPlay(VideoInfo2 videoInfo) {
        // Anything URLUtil does not take as an http or https URL, such as a local file path, skips
        // the network check and plays at once.
        if (!isNetworkUrl(videoInfo.url)) {
            attachPlayerFragment();
            return;
        }

        switch (NetworkType.getCurrentType()) {
            case NO_NETWORK:
                ToastUtils.showErrorRes(this, R.string.network_unKnow);
                finish();
                break;
            case WIFI:
                attachPlayerFragment();
                break;
            case MOBILE:
                // Prevents a second warning dialog from opening while one is showing. Confirm
                // attaches the player; cancel goes through onBackPressed, which finishes the
                // activity because no fragment exists yet.
                if (mobileDialog == null || !mobileDialog.isShowing()) {
                    mobileDialog = TrafficWarningDialog.show(this, getString(R.string.mobile_net_play_video), new TrafficWarningDialog.Listener() {
                        @Override
                        public void onConfirm() {
                            startPlayer(VideoPlayerActivity.this);
                        }

                        @Override
                        public void onCancel() {
                            onBackPressed();
                        }
                    });
                }
                break;
        }
    }

    /**
     * An empty account email falls back to a placeholder id. A failed init is sent to analytics
     * and shown as a toast, but onCreate still goes on to the plugin checks.
     */
    public final void initSdk() {
        String qid = AccountManager.getInstance().getEmail();
        try {
            VideoSdkHelper.init(getApplicationContext(),
                    TextUtils.isEmpty(qid) ? "tempqid" : qid, "3.1.4");
        } catch (Exception e) {
            e.printStackTrace();
            Analytics.onEvent(this, "VideoPlayer" + ".sdkInitError");
            ToastUtils.showErrorText(this, getString(R.string.video_player_init_error));
        }
    }

    public final void setupWindow() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.video_play_aty);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        TextView tv_progress = (TextView) findViewById(R.id.tv_progress);
    }

    public final boolean isNetworkUrl(String url) {
        return URLUtil.isNetworkUrl(url);
    }
}
