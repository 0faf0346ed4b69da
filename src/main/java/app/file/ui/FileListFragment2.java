/*
 * Drives the root file-list screen: the first onCreateView inflates the layout, sets up views,
 * creates the trial notice manager and pushes the root node, and later calls return that same root
 * view. Bus events and four activity results reload the current list or reset navigation, and
 * navigation changes are queued in pendingActions whenever the fragment is not resumed. The trial
 * bar is styled and wired by showOverdueBar from a ResidentBarInfo and hidden on payment or
 * company-switch events. A campaign presenter and a follow banner are attached to the root view
 * when an activity is present, and the campaign presenter is disposed in onDestroy.
 */
package app.file.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.function.wechar_follow.WeChatFollowGuideActivity;

import app.account.AccountManager;
import weltatro.account.model.UserDetail;
import weltatro.account.model.WeltatroUser;
import account.net.ResultCallback;
import app.campaign.CampaignPresenter;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import app.freetrial.TrialNoticeManager;
import app.freetrial.data.ResidentBarInfo;
import app.ui.dialog.DialogUtils;
import app.wechat.WeChatFollowBanner;

import java.util.ArrayList;

public class FileListFragment2 extends BaseFileFragment {

    /**
     * Loads campaigns into the root view in onCreateView and is disposed in onDestroy.
     */
    public CampaignPresenter toolbarHelper = new CampaignPresenter();
    /**
     * Shown in onCreateView; hidden when a node becomes checked or when reloaded user detail
     * reports a follow status of 1.
     */
    public WeChatFollowBanner fragmentHelper = new WeChatFollowBanner();
    /**
     * Stays null until showOverdueBar first runs, which is why onPaySuccess and updateOverdueBar
     * null-check it.
     */
    public RelativeLayout trialOverdueBar;

    public TextView trialText;

    public ImageView trialIcon;

    public TextView buyText;

    /**
     * Created in initOverduePresenter during the first onCreateView, so updateOverdueBar and
     * loadOverdueState depend on onCreateView having run.
     */
    public TrialNoticeManager overduePresenter;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any of these four request codes reloads the current list, whatever the result code; all
        // other results are ignored.
        if (requestCode == 360
                || requestCode == 1000
                || requestCode == 2000
                || requestCode == 3000) {
            AbstractFileListFragment listFragment = getFileListFragment();
            if (listFragment != null) {
                listFragment.reloadList();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view outlives view destruction, so on a re-create it is detached from its old
        // parent first, since adding a view that still has a parent throws IllegalStateException.
        // Setup, presenter creation and the root push happen only on the first inflation.
        if (rootView != null) {
            ViewParent p = rootView.getParent();
            if (p instanceof ViewGroup) {
                ((ViewGroup) p).removeView(rootView);
            }
            return rootView;
        }
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.file_fragment2, container, false);

        setupViews();
        initOverduePresenter();
        pushNode(NodeModel.ROOT_NODE);
        // Campaigns and the banner load only when getActivity() returns non-null. It must be an
        // AppCompatActivity for the cast.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            toolbarHelper.loadCampaigns(activity, rootView);
            fragmentHelper.show(this, rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with loadCampaigns in onCreateView; it runs on fragment destruction rather than
        // view destruction, matching the reused root view.
        toolbarHelper.dispose();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before the reload, so the user detail is fetched once per return
        // from the guide rather than on every resume.
        if (WeChatFollowGuideActivity.isGuideShown()) {
            WeChatFollowGuideActivity.setGuideShown(false);
            //重新获取用户信息，查看是否已经关注
            AccountManager.getInstance().getUserService().loadAll(new ResultCallback<WeltatroUser>() {
                @Override
                public void onSuccess(WeltatroUser weltatroUser) {
                    // Only a follow status of exactly 1 hides the banner; a missing detail, any
                    // other status or an error leaves it as it is.
                    if (weltatroUser.getUserDetail() != null && weltatroUser.getUserDetail().wxFollowStatus == 1) {
                        //移除关注view
                        fragmentHelper.hide();
                    }
                }

                @Override
                public void onError(int code, String msg) {

                }
            });
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void setupViews() {
        super.setupViews();

        findView(R.id.file_list_fragment_holder);
    }

    @Subscribe(tags = { @Tag("TAG_JUMPT2_IMPORT_LOCATION") })
    public void onImport(final ArrayList<NodeModel> nodes) {
        // When isResumed() is false, the same steps are queued in pendingActions instead of running now.
        if (isResumed()) {
            // Clearing first makes the imported nodes the whole navigation stack instead of
            // appending them to the current path.
            clearStack();
            pushNodes(nodes);
        } else {
            pendingActions.add(new PendingAction() {
                @Override
                public void action() {
                    clearStack();
                    pushNodes(nodes);
                }
            });
        }
    }

    @Subscribe(tags = { @Tag("login_success") })
    public void onLoginSuccess(WeltatroUser user) {
        if (isResumed()) {
            // Returns navigation to the root and reloads its list; the else branch defers the same
            // two steps.
            popToNode(NodeModel.ROOT_NODE);
            AbstractFileListFragment listFragment = getFileListFragment();
            if (listFragment != null) {
                listFragment.reloadList();
            }
        } else {
            pendingActions.add(new PendingAction() {
                @Override
                public void action() {
                    popToNode(NodeModel.ROOT_NODE);
                    AbstractFileListFragment listFragment = getFileListFragment();
                    if (listFragment != null) {
                        listFragment.reloadList();
                    }
                }
            });
        }

    }

    @Subscribe(tags = { @Tag("TAG_CHECK_STATE_CHANGE") })
    public void onNodeChecked(Boolean hadCheckedNode) {
        // Only true hides the banner; false does nothing, so clearing checks does not bring it
        // back. A null Boolean throws on unboxing.
        if (hadCheckedNode) {
            fragmentHelper.hide();
        }
    }


    @Subscribe(tags = { @Tag("TAG_PAY_SUCCESS") })
    public void onPaySuccess(Object object) {

        if (trialOverdueBar != null) {
            trialOverdueBar.setVisibility(View.GONE);
        }
    }

    @Subscribe(tags = { @Tag("node_refresh") })
    public void onRefresh(Object object) {
        AbstractFileListFragment listFragment = getFileListFragment();
        if (listFragment != null) {
            listFragment.reloadList();
        }
    }

    @Subscribe(tags = { @Tag("TAG_SWITCH_COMPANY_SUCCESS") })
    public void updateOverdueBar(Object object) {
        if (trialOverdueBar != null) {
            trialOverdueBar.setVisibility(View.GONE);
        }
        overduePresenter.fetchNotice();

        if (isResumed()) {
            refreshFileList();
        } else {
            pendingActions.add(new PendingAction() {
                @Override
                public void action() {
                    refreshFileList();

                }
            });
        }
    }

    public void loadOverdueState() {
        overduePresenter.fetchNotice();
    }

    /**
     * Resets the stack to the root node only when a list fragment exists; otherwise nothing
     * changes.
     */
    public final void refreshFileList() {
        if (getFileListFragment() != null) {
            clearStack();
            pushNode(NodeModel.ROOT_NODE);
        }
    }

    public void initOverduePresenter() {
        overduePresenter = new TrialNoticeManager(this);
        // The Handler is bound to the calling thread's Looper, the main thread here, so the first
        // notice fetch runs on it 200 ms after view creation.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadOverdueState();
            }
        }, 200);
    }

    public void showOverdueBar(final boolean canBuy, final ResidentBarInfo barInfo){
        // Views are looked up on every call, so getView() must be non-null, meaning this runs
        // between onCreateView and onDestroyView.
        trialOverdueBar = getView().findViewById(R.id.layout_trial_overdue_bar);
        trialText = trialOverdueBar.findViewById(R.id.tv_trial);
        trialIcon = trialOverdueBar.findViewById(R.id.iv_trial);
        buyText = trialOverdueBar.findViewById(R.id.tv_buy);
        ResidentBarInfo.BarStyle barStyle = barInfo.bar;
        if (barStyle != null && barStyle.content != null) {
            // Defaults are a white font and background with the white arrow; colorCode picks the
            // background, and code 2 also switches the font and arrow to their gray variants. For
            // example colorCode 3 changes only the background. Any other code returns before the
            // bar is touched, leaving its visibility unchanged.
            String fontColor = "#FFFFFF";
            String bgColor = "#FFFFFF";
            int iconId = R.drawable.bar_white_arrow;
            switch (barStyle.colorCode){
                case 1:
                    bgColor = "#FF9430";
                    break;
                case 2:
                    bgColor = "#FEFF9F";
                    fontColor = "#94897A";
                    iconId = R.drawable.bar_gray_arrow;
                    break;
                case 3:
                    bgColor = "#D90C28";
                    break;
                default:
                    return;
            }
            // For an eligible bar the arrow becomes a close icon whose click hides the bar and
            // calls hideBar; otherwise no icon listener is set here.
            if (overduePresenter.isBarEligible(barInfo, canBuy)){
                iconId = R.drawable.btn_close;
                trialIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        trialOverdueBar.setVisibility(View.GONE);
                        overduePresenter.hideBar();
                    }
                });
            }
            trialOverdueBar.setVisibility(View.VISIBLE);
            trialText.setText(barInfo.bar.content);
            trialText.setTextColor(Color.parseColor(fontColor));
            buyText.setTextColor(Color.parseColor(fontColor));
            // When canBuy is false the buy label is empty, though its color is still set.
            buyText.setText(canBuy? "购买":"");
            trialOverdueBar.setBackgroundColor(Color.parseColor(bgColor));
            trialIcon.setImageResource(iconId);
            trialOverdueBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Admins open the trial page with canBuy and whether expire equals 1;
                    // non-admins, or a null settings result, get a single-button dialog that only
                    // dismisses itself.
                    UserDetail detail = app.cloud.client.feature.account.AccountManager.getInstance().getSettings();
                    if (detail != null && detail.admin){
                        TrialNoticeManager.openTrialPage(canBuy, getContext(), barInfo.expire == 1);
                    }else{
                        DialogUtils.showSingleButtonDialog(getContext(), "成员无法购买套餐，可联系管理员购买哦", "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                    }
                }
            });
        } else {
            // A missing style or missing content hides the bar.
            trialOverdueBar.setVisibility(View.GONE);
        }
    }
}
