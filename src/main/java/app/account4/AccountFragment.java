/*
 * Builds the personal-center screen as a single list of grouped menu rows, rebuilt from the
 * enterprise info, user settings, coupon model and static invite config. Each resume calls
 * refreshData, which requests user detail and company info. Every result that arrives while the
 * fragment is alive calls addMenuItems, which clears the adapter and adds all groups again from
 * the current fields. The root view and adapter are created once and reused when the view is
 * recreated. The title bar fades in as the list scrolls, and a back press closes an overlaid
 * company list first.
 */
package app.account4;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.base.H5Activity;
import com.qihoo.cloudisk.feedback.FeedbackActivity;
import com.qihoo.cloudisk.function.company.CompanyInfoActivity;
import com.qihoo.cloudisk.function.invite.coupon.MyCouponActivity;
import com.qihoo.cloudisk.function.invite.withdraw.WithdrawActivity;
import com.qihoo.cloudisk.function.main.MainActivity;
import com.qihoo.cloudisk.function.main.ShareActivity;
import com.qihoo.cloudisk.function.member.list.MemberListActivity;
import com.qihoo.cloudisk.function.mine.SettingActivity;
import com.qihoo.cloudisk.function.pay.PayWebViewActivity;
import com.qihoo.cloudisk.function.recyclerbin.RecycleBinListActivity;
import com.qihoo.cloudisk.function.set.lock.activity.LockActivity;
import com.qihoo.cloudisk.function.set.lock.activity.LockGuideActivity;
import com.qihoo.cloudisk.function.thirdshare.ShareListActivity;
import com.qihoo.cloudisk.function.wechar_follow.WeChatFollowGuideActivity;
import com.qihoo.cloudisk.widget.MultiStatusView;
import com.qihoo.cloudisk.widget.titlebar.TitleBarLayout;

import weltatro.account.model.EnterpriseInfo;
import weltatro.account.model.PayInfo;
import weltatro.account.model.UserDetail;
import weltatro.account.model.VipStatus;
import weltatro.account.model.WeltatroUser;
import account.net.ResultCallback;
import app.fragment.BaseFragment;
import app.manager.GlobalManager;
import app.ui.menu.MenuItemConfig;
import galterix.CompanyListFragment;
import app.wallet.ui.CouponItemShow;
import app.wallet.ui.CouponRepository;
import app.invite.model.Config;
import app.invite.model.RedPacketRepository;
import app.lock.ScreenLock;
import app.cloud.client.feature.account.AccountManager;
import app.common.recycler.PagedRecyclerHelper;
import app.common.util.Analytics;
import app.common.util.ClickUtils;
import action.TrialCheckStep;
import action.VipChecker;
import action.VipExpiryStep;
import action.VoidAction;
import app.common.util.ScreenUtil;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 个人中心
 */
public class AccountFragment extends BaseFragment {

    /**
     * Kept after the view is destroyed so onCreateView can hand back the same hierarchy; the
     * adapter is created together with it.
     */
    public View rootView;
    public MultiStatusView statusView;
    public EnterpriseInfo diskInfo;
    /**
     * Starts empty and is replaced by each emission of userObservable, either in
     * subscribeUserModel or after a successful company fetch.
     */
    public CouponItemShow userModel = new CouponItemShow();
    /**
     * Static, so the invite config outlives this fragment instance; it is written by the config
     * request in fetchDiskInfo, read by addMenuItems to decide on the invite row, and passed to
     * the withdraw screen.
     */
    public static Config userInfo;

    public final CouponRepository repository = new CouponRepository();

    /**
     * The arguments are evaluated on each subscription, so every subscription uses the current
     * session and email values. Loading runs on the io scheduler and results arrive on the main
     * thread.
     */
    public final Observable<CouponItemShow> userObservable =
            Observable.defer(() -> repository.loadCoupons(
                    RedPacketRepository.instance,
                    GlobalManager.getSession().settings,
                    AccountManager.getInstance().getEmail()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());

    /**
     * Created in initViews, which runs before the first onResume, so it exists before addMenuItems
     * reads the invite reminder flag.
     */
    public PrefsStore prefs;
    public MineListAdapter adapter;
    /**
     * Remembers the registered listener so a second initViews call on the reused root view does
     * not attach another one.
     */
    private RecyclerView.OnScrollListener titleScrollListener;

    private void onFeedbackClick(View v) {
        FeedbackActivity.start(getContext());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate and build the adapter only on first use. A reused rootView may still be attached
        // to the container of an earlier view, and a view can have only one parent, so it is
        // detached before being returned.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.main_account_fragment, container, false);
            adapter = new MineListAdapter(getContext());
            adapter.setShowFirstDivider(false);
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    /**
     * The switch-space buttons add CompanyListFragment over android.R.id.content. If it is the
     * last fragment in the manager's list, back removes it and consumes the event; otherwise the
     * base class decides.
     */
    @Override
    public boolean interceptBackPress() {
        FragmentManager fm = getFragmentManager();
        if (null == fm) {
            return super.interceptBackPress();
        }
        List<Fragment> fragments = fm.getFragments();
        // An empty fragment list falls through to the default handling.
        if (fragments.size() > 0) {
            Fragment top = fragments.get(fragments.size() - 1);
            if (top instanceof CompanyListFragment) {
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                fragmentTransaction.remove(top);
                fragmentTransaction.commit();
                return true;
            }
        }

        return super.interceptBackPress();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so changes made in the settings or payment pages show when the
        // user returns.
        refreshData();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        // Views must exist before subscribing, because initViews sets up the adapter binding and
        // status view that later callbacks use.
        subscribeUserModel();
    }

    /**
     * Because userObservable is deferred, each call runs a fresh coupon load with the current
     * session. This path only stores the model; unlike the one in fetchDiskInfo, it does not check
     * isAlive or rebuild the list.
     */
    public final void subscribeUserModel() {
        userObservable.subscribe(userModel -> {
            this.userModel = userModel;
            if (userModel.getShowReminder()) {
                MainActivity activity = (MainActivity) getActivity();
            }
        }, t -> t.printStackTrace());
    }

    /**
     * Shows cached data first: if the session already has enterprise detail, the menu is built at
     * once; otherwise the loading state shows. A network fetch then follows. On success it stores
     * the result and starts two more requests, coupons and invite config, and each of them
     * rebuilds the list. One refresh can therefore rebuild the list up to three times.
     */
    public final void fetchDiskInfo() {
        WeltatroUser user = AccountManager.getInstance().getSession();
        if (user != null) {
            this.diskInfo = user.getEnterpriseDetail();
        }

        if (this.diskInfo != null) {
            addMenuItems();
        } else {
            statusView.showLoading();
        }

        // This AccountManager is fully qualified and is a different class from the imported one
        // used elsewhere in this file.
        app.account.AccountManager.getInstance().getUserService().fetchCompany(new ResultCallback<EnterpriseInfo>() {

            @Override
            public void onError(int errorCode, String error) {
                if (!isAlive()) {
                    return;
                }
                // When cached info is already shown, an error leaves the existing menu alone; the
                // error view with retry appears only when there is nothing to show.
                if (diskInfo == null) {
                    statusView.showErrorWithListener(R.drawable.cloud_status_error,
                            getString(R.string.multi_status_err_msg),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Retrying reruns the whole method, which reads the session
                                    // cache again before calling the network.
                                    fetchDiskInfo();
                                }
                            });
                }
            }

            @Override
            public void onSuccess(EnterpriseInfo disk) {
                if (!isAlive()) {
                    return;
                }
                statusView.showContent();
                diskInfo = disk;
                // A new subscription starts a new deferred coupon load, so it uses the session
                // values current at this moment.
                userObservable
                        .subscribe(couponItemShow -> {
                            if (!isAlive()) {
                                return;
                            }
                            userModel = couponItemShow;
                            addMenuItems();
                        }, t -> t.printStackTrace());

                RedPacketRepository.instance
                        .getConfig()
                        .subscribe(config -> {
                            // Assigned before the liveness check, so a config that arrives after
                            // this fragment is gone is still kept for the next instance.
                            userInfo = config;
                            if (!isAlive()) {
                                return;
                            }
                            addMenuItems();
                        }, t -> t.printStackTrace());
            }
        });
    }

    /**
     * On success the list is rebuilt, which does nothing until diskInfo is set. A non-null detail
     * is posted on the event bus under "refresh_user_detail_success" for other listeners. Errors
     * are ignored.
     */
    public final void fetchUserDetail() {
        app.account.AccountManager.getInstance().getUserService().fetchUser(new ResultCallback<UserDetail>() {
            @Override
            public void onSuccess(UserDetail userDetail) {
                if (!isAlive()) {
                    return;
                }

                addMenuItems();

                if (userDetail != null) {
                    RxBus.get().post("refresh_user_detail_success", userDetail);
                }
            }

            @Override
            public void onError(int errorCode, String error) {

            }
        });
    }


    /**
     * Sets up the recycler with the adapter from onCreateView, the status view, and the title bar
     * with its optional switch button, settings icon and scroll fade.
     */
    public final void initViews() {

        prefs = new PrefsStore();

        PagedRecyclerHelper.Builder builder = new PagedRecyclerHelper.Builder();
        builder.bindRecyclerView(rootView, R.id.recycler_view);
        builder.setSpanCount(1);
        builder.setDataAdapter(adapter);
        // With span count 1 this is a single-column list.
        builder.setOrientation(RecyclerView.VERTICAL);
        builder.build(getContext());

        statusView = (MultiStatusView) findView(R.id.account_multi_status_view);

        TitleBarLayout titleBar = (TitleBarLayout) findView(R.id.title_bar_layout);
        titleBar.setBackgroundColor(Color.WHITE);


        titleBar.hideBackButton();


        titleBar.setTitle("我的");

        // If the current user or its detail is null, the exception is caught here, so only the
        // switch-space button is skipped and setup carries on.
        try {
            UserDetail userDetail =
                    app.account.AccountManager.getInstance().
                            getCurrentUser().getUserDetail();
            // A switchEnabled value of 1 adds the "switch space" text, which overlays
            // CompanyListFragment on the activity content; interceptBackPress later removes it.
            if (userDetail.switchEnabled == 1) {
                titleBar.setRightText("切换空间", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.add(android.R.id.content, new CompanyListFragment());
                        fragmentTransaction.commit();
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        titleBar.setRightImage(R.drawable.ic_settings, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingActivity.start(getActivity());
            }
        });


        // 标题栏随列表滚动逐渐显示
        final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
            // Running vertical scroll offset of this listener, starting at the top of the list.
            private float totalDy = 0;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalDy += dy;
                // Opacity grows with distance scrolled over 88dp. If 88dp converts to 264px,
                // scrolling 132px gives 0.5, and anything from 264px upward is capped at 1.
                // Scrolling back up lowers the total again.
                float alpha = totalDy / ScreenUtil.dpToPx(88.0F);
                titleBar.setAlpha(Math.min(alpha, 1));
            }
        };
        RecyclerView recyclerView = (RecyclerView) findView(R.id.recycler_view);
        // A new listener object is built on every call, but only the first one is registered.
        if (titleScrollListener == null) {
            titleScrollListener = scrollListener;
            recyclerView.addOnScrollListener(scrollListener);
        }
    }


    /**
     * Reacts to the bus event tagged "login_success" by reloading company info and the menu.
     */
    @Subscribe(
            tags = {
                    @Tag("login_success")
            }
    )
    public void onLoginSuccess(WeltatroUser s) {
        reloadAfterLogin();
    }

    /**
     * The direct addMenuItems call uses whatever diskInfo fetchDiskInfo just read from the
     * session, and does nothing if that is still null.
     */
    public final void reloadAfterLogin() {
        fetchDiskInfo();
        addMenuItems();
    }


    // 用户付费信息
    public final void addVipUsageItems() {
        UserDetail userDetail = AccountManager.getInstance().getSettings();
        PayInfo payInfo = diskInfo.getPayInfo();
        if (payInfo == null || userDetail == null) {
            addNotBoughtItem();
            return;
        }

        int state = payInfo.getVipState();
        if (state == 9 || state == 1) {
            addNotBoughtItem();
            return;
        }
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Ignores rapid repeat taps so one tap does not open the page twice.
                if (ClickUtils.isFastClick()) {
                    return;
                }
                // The package id is parsed at click time from the settings read when the list was
                // built. Package 220 opens the first address. A top-VIP user with, for example, id
                // 150 also gets the first address. Any other case, such as a top VIP with id 250,
                // opens the second address.
                int packageId = Integer.parseInt(userDetail.packageId);
                if (packageId == 220) {
                    PayWebViewActivity.launch(getContext(), "https://cloud-disk.example/mapp/ext/mtype/ecs_android");
                    return;
                }

                if (AccountManager.getInstance().getVipStatus() == VipStatus.VALID_TOP_VIP && packageId < 200) {
                    PayWebViewActivity.launch(getContext(), "https://cloud-disk.example/mapp/ext/mtype/ecs_android");
                    return;
                }

                PayWebViewActivity.launch(getContext(), "https://cloud-disk.example/mapp/update/mtype/ecs_android");
            }
        };

        if (userDetail.isPersonalOnly()) { //只展示空间使用
            MenuItemConfig config = new MenuItemConfig(R.drawable.shape_round_8_only_bottom);
            config.setClickListener(listener);
            adapter.addItem("key_group_usage", 3, config);
        } else {//展示空间使用和续费升级入口
            MenuItemConfig config = new MenuItemConfig();
            config.setClickListener(listener);
            adapter.addItem("key_group_usage", 3, config);

            MenuItemConfig renewConfig = new MenuItemConfig(R.drawable.shape_round_8_only_bottom);
            renewConfig.setClickListener(listener);
            adapter.addItem("key_group_usage", 7, renewConfig);
        }

    }

    // 生成服务入口列表
    public final void addServiceItems(UserDetail userDetail) {
        boolean shareOpened = userDetail != null && userDetail.showFileShare();
        boolean enterpriseEnabled = userDetail != null && userDetail.showEnterpriseInfo();
        boolean memberOpened = userDetail != null && userDetail.showMemberManagement();

        if (shareOpened) {
            MenuItemConfig shareConfig = new MenuItemConfig();
            shareConfig.setSummary("共享文件");
            shareConfig.setResId(R.drawable.ic_profile_share);
            shareConfig.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), ShareActivity.class);
                    v.getContext().startActivity(intent);
                }
            });
            if (!enterpriseEnabled && ! memberOpened) {
                shareConfig.type = R.drawable.shape_round_8;
            } else {
                shareConfig.type = R.drawable.shape_round_8_only_top;
            }
            adapter.addItem("key_group_backup", 2, shareConfig);
        }

        MenuItemConfig enterpriseConfig;
        if (enterpriseEnabled) {
            enterpriseConfig = new MenuItemConfig();
            enterpriseConfig.setSortOrder(R.string.mine_vip_company);
            enterpriseConfig.setResId(R.drawable.ic_enterprise);
            enterpriseConfig.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CompanyInfoActivity.launch(v.getContext());
                }
            });

            // With both neighbours present the enterprise row sits in the middle and gets a plain
            // white background.
            if (shareOpened && memberOpened) {
                enterpriseConfig.type = R.color.white;
            } else if (shareOpened) {
                enterpriseConfig.type = R.drawable.shape_round_8_only_bottom;
            } else if (memberOpened) {
                enterpriseConfig.type = R.drawable.shape_round_8_only_top;
            } else {
                enterpriseConfig.type = R.drawable.shape_round_8;
            }

            adapter.addItem("key_group_backup", 2, enterpriseConfig);
        }

        MenuItemConfig memberConfig;
        if (memberOpened) {
            memberConfig = new MenuItemConfig();
            memberConfig.setSortOrder(R.string.mine_vip_member);
            memberConfig.setResId(R.drawable.ic_member_manage);
            memberConfig.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening member management goes through a checker with a trial step, and the
                    // member list launch is handed to it as the action.
                    VipChecker checker = new VipChecker(AccountFragment.this);
                    checker.append(new TrialCheckStep());
                    checker.start(new VoidAction() {
                        @Override
                        public void call() {
                            MemberListActivity.launch(getContext());
                        }
                    });
                }
            });
            if (!shareOpened && !enterpriseEnabled) {
                memberConfig.type = R.drawable.shape_round_8;
            } else {
                memberConfig.type = R.drawable.shape_round_8_only_bottom;
            }
            adapter.addItem("key_group_backup", 2, memberConfig);
        }
    }

    // 用户未付费
    public final void addNotBoughtItem() {
        MenuItemConfig config = new MenuItemConfig();
        config.setSummary(getString(R.string.mine_not_buy));
        config.setChecked(true);

        boolean showbuyButton = AccountManager.getInstance().isAutoRenew();

        if (showbuyButton) {
            config.setSubtitle(getString(R.string.mine_buy));
            config.setChecked(false);

            config.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PayWebViewActivity.launch(getContext(), "https://cloud-disk.example/mapp/buy/mtype/ecs_android");
                }
            });
        }

        adapter.addItem("key_group_usage", 2, config);
    }

    // 生成/刷新列表
    public final void addMenuItems() {
        if (diskInfo == null) {
            return;
        }

        adapter.clearAll();

        final View.OnClickListener menuClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick()) {
                    return;
                }
                // One listener serves the header row, telling its settings, switch-space and renew
                // buttons apart by view id.
                switch (v.getId()) {
                    case R.id.btnSetting:
                        SettingActivity.start(getActivity());
                        break;
                    case R.id.btnSwitchSpace:
                        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.add(android.R.id.content, new CompanyListFragment());
                        fragmentTransaction.commit();
                        break;
                    case R.id.selfinfo_renew:
                        VipStatus vipStatus = AccountManager.getInstance().getVipStatus();
                        // A valid member, top or normal, is sent to the renewal page; any other
                        // status goes to the buy page.
                        boolean isMember = vipStatus == VipStatus.VALID_TOP_VIP
                                || vipStatus == VipStatus.VALID_NORMAL;
                        if (isMember) {
                            PayWebViewActivity.launch(getContext(), "https://cloud-disk.example/mapp/goon/mtype/ecs_android");
                        } else {
                            PayWebViewActivity.launch(getContext(), "https://cloud-disk.example/mapp/buy/mtype/ecs_android");
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        //配置分区的个数和颜色
        MenuItemConfig right = new MenuItemConfig();
        right.setClickListener(menuClickListener);
        adapter.addItem("key_group_usage", 1, right);

        addVipUsageItems();

        final UserDetail userDetail = AccountManager.getInstance().getSettings();
        final WeltatroUser user = AccountManager.getInstance().getSession();
        // The follow prompt appears only when settings and session both exist, the user is not
        // NOT_VIP, and the follow status is 0.
        if (null != userDetail && null != user
                && (user.getVipStatus() != VipStatus.NOT_VIP
                && userDetail.wxFollowStatus == 0)) {
            MenuItemConfig config = new MenuItemConfig();
            config.setSortOrder(R.string.bind_wechat_open_account);
            config.setResId(R.drawable.ic_bind_weixin_open);
            config.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        WeChatFollowGuideActivity.start(getActivity());
                        Analytics.onEvent(getContext(), "follow_guide_profile_click");
                    }
                }
            });
            config.setSubtitle(getString(R.string.go_follow_wx));
            config.type = R.drawable.shape_round_8;
            adapter.addItem("WX", 2, config);
        }

        addServiceItems(userDetail);

        MenuItemConfig passwordItem = new MenuItemConfig(R.drawable.shape_round_8);
        passwordItem.setResId(R.drawable.ic_file_lock);
        passwordItem.setSortOrder(R.string.set_password);
        passwordItem.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the lock screen when a lock is already set, otherwise the guide for
                // setting one up.
                if (ScreenLock.isLockEnabled()) {
                    LockActivity.start(v.getContext());
                } else {
                    LockGuideActivity.launch(v.getContext());
                }
            }
        });
        adapter.addItem("key_group_lock", 2, passwordItem);

        MenuItemConfig drone_item = new MenuItemConfig(R.drawable.shape_round_8_only_top);
        drone_item.setSummary(getString(R.string.share_record));
        drone_item.setResId(R.drawable.ic_my_shared_files);
        drone_item.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Share records are opened through a checker with an expiry step before the list
                // screen launches.
                VipChecker checker = new VipChecker(AccountFragment.this);
                checker.append(new VipExpiryStep());
                checker.start(new VoidAction() {
                    @Override
                    public void call() {
                        ShareListActivity.start(getActivity());
                    }
                });


            }
        });
        adapter.addItem("key_group_info", 2, drone_item);

        MenuItemConfig trash_item = new MenuItemConfig(R.drawable.shape_round_8_only_bottom);
        trash_item.setSortOrder(R.string.mine_trash);
        trash_item.setResId(R.drawable.ic_recycler_bin);
        trash_item.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecycleBinListActivity.start(getContext());
            }
        });
        adapter.addItem("key_group_info", 2, trash_item);

        // The invite row appears only when the config's withdraw display flag is 1. Its red notice
        // shows while the reminder flag is true, and PrefsStore reads a missing key as true, so
        // the notice stays until the first tap.
        if (userInfo != null && userInfo.getDisplayWithDraw() == 1) {
            MenuItemConfig invite_item = new MenuItemConfig();
            invite_item.setSortOrder(R.string.text_invite_cash_back);
            invite_item.setHint(prefs.getBoolean("need_show_invite_reminder")
                            ? getString(R.string.invite_account_page_notice) : null,
                    getResources().getColor(R.color.base_showRed));
            invite_item.setResId(R.drawable.ic_account_invite);
            invite_item.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity activity = (MainActivity) getActivity();
                    if (activity != null) {

                        // The first tap stores false, so later rebuilds leave the notice out.
                        if (prefs.getBoolean("need_show_invite_reminder")) {
                            prefs.putBoolean("need_show_invite_reminder", false);
                            adapter.notifyDataSetChanged();
                        }
                        WithdrawActivity.Companion.start(activity, userInfo);
                    }
                }
            });
            invite_item.type = R.drawable.shape_round_8;
            adapter.addItem("key_invite", 2, invite_item);
        }

        MenuItemConfig jf = new MenuItemConfig(R.drawable.shape_round_8_only_bottom);
        jf.setSummary("我的红包");

        jf.setClickListener(view -> {
            MainActivity context = (MainActivity) view.getContext();
            if (context != null) {
                MyCouponActivity.start(context);
            }
        });
        adapter.addItem("JF", 2, jf);

        // QA
        MenuItemConfig qa = new MenuItemConfig(R.drawable.shape_round_8_only_top);
        qa.setSummary("常见问题");
        // The FAQ entry opens a fixed web page in the in-app browser.
        qa.setClickListener(view -> H5Activity.Companion.start(view.getContext(), "https://forum.example/faq/firstLevel.html?id=413&channelid=40"));
        adapter.addItem("QA", 2, qa);

        // FEEDBACK
        MenuItemConfig fb = new MenuItemConfig(R.drawable.shape_round_8_only_bottom);
        fb.setSummary("意见反馈");
        fb.setClickListener(view -> onFeedbackClick(view));
        adapter.addItem("QA", 2, fb);
    }

    /**
     * The two requests run on their own, and either may finish first, because each completion
     * rebuilds the list from the current state.
     */
    public void refreshData() {
        fetchUserDetail();
        fetchDiskInfo();
    }

}
