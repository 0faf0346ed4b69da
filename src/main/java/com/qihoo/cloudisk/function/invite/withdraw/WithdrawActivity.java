/*
 * Screen where the signed-in user sees an invite reward balance and the friends they invited, and
 * asks to withdraw the balance. Each onResume calls loadData, which shows a loading state and
 * starts two RxJava requests that run on the io scheduler and deliver on the main thread. One
 * resolves the config and fills the invite ad, the rules and the invite section; the other loads
 * account info into the balance and the friend list. Every subscription goes into one
 * CompositeSubscription that onPause clears. A withdrawal passes from the input dialog to the
 * confirm dialog, then through WithdrawFunction into withdraw.
 */
package com.qihoo.cloudisk.function.invite.withdraw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.base.BaseActivity;
import com.qihoo.cloudisk.function.invite.InviteFriendActivity;
import com.qihoo.cloudisk.function.invite.WithdrawRecordActivity;
import com.qihoo.cloudisk.function.safebox.password.bind.phone.BindMobileActivity;
import com.qihoo.cloudisk.widget.MultiStatusView;
import com.qihoo.cloudisk.widget.titlebar.TitleBarLayout;

import app.manager.GlobalManager;
import app.net.api.ServerResponseException;
import app.common.dialog.ToastUtils;
import app.cloud.client.feature.account.AccountManager;
import app.wallet.ui.InviteShineDialog;
import app.wallet.ui.WithdrawConfirmDialog;
import app.wallet.ui.WithdrawInputDialog;
import app.wallet.ui.WithdrawSuccessDialog;
import app.invite.model.Config;
import app.invite.model.InviteAccountInfo;
import app.invite.model.RedPacketRepository;
import app.invite.withdraw.ExpandableRulesView;
import app.invite.withdraw.InvitedFriendItem;
import app.invite.withdraw.WithdrawResult;
import com.qihoo.cloudisk.utils.KRxUtils;
import app.log.LogHelper;
import app.rx.ext.SubscriptionExtKt;
import app.common.recycler.PagedRecyclerHelper;

import java.io.Serializable;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public final class WithdrawActivity extends BaseActivity {
    /**
     * Read from AccountManager once, at construction, and sent with every withdraw request.
     */
    public final String eid;

    /**
     * Created in initViews. Each account-info load clears it and refills it, so repeated onResume
     * loads do not stack duplicate rows.
     */
    public InvitedFriendItem adapter;

    /**
     * Stays null until the config request delivers. While it is null, onInviteOrBindClick does
     * nothing.
     */
    public Config config;

    /**
     * Lives in the list header. It is written only by BalanceProperty when the balance changes.
     */
    public TextView tvBalance;

    public MultiStatusView multiStatusView;

    public RecyclerView recyclerView;

    /**
     * Wraps the RecyclerView with the header and the paging footer. onAccountInfoLoaded uses it to
     * refresh the list.
     */
    public PagedRecyclerHelper recyclerViewHelper;

    public View inviteLayout;

    public TextView tvInviteAd;

    public TextView tvRules;

    /**
     * Header view that is made visible only when the account info has an empty invite list.
     */
    public View tvEmpty;

    /**
     * Holds the two loadData requests and any withdraw request. onPause clears it, so responses
     * that arrive after a pause reach no handler.
     */
    public final CompositeSubscription subscriptions;

    /**
     * Sent with the bind-mobile screen and matched again in onActivityResult.
     */
    public final int bindMobileRequestCode;

    /**
     * Stores the balance as a boxed Integer. Every write goes through BalanceProperty.afterChange.
     */
    public final ReadWriteProperty<Object, Object> balanceDelegate;

    /**
     * The account email, read once at construction. It identifies the user to getAccountInfo and
     * to withdraw.
     */
    public final String qid;

    /**
     * Has a single entry; index 0 is the balance property that getBalance and setBalance pass to
     * the delegate.
     */
    public static final KProperty<Object>[] delegatedProperties;

    public static final Companion Companion;

    // Property reference for "balance", used by the balance delegate
    static {
        MutablePropertyReference1Impl property = new MutablePropertyReference1Impl(
                Reflection.getOrCreateKotlinClass(WithdrawActivity.class), "balance", "getBalance()I");
        Reflection.mutableProperty1(property);
        delegatedProperties = new KProperty[]{property};
        Companion = new WithdrawActivity.Companion(null);
    }

    public WithdrawActivity() {
        bindMobileRequestCode = 1;
        subscriptions = new CompositeSubscription();
        Integer initialValue = 0;
        // The second argument becomes the starting balance of zero. Storing it this way does not
        // run afterChange, so this works before tvBalance exists.
        balanceDelegate = new BalanceProperty(initialValue, initialValue, this);

        qid = AccountManager.getInstance().getEmail();
        eid = AccountManager.getInstance().getUserId();
    }

    /**
     * Error path of the account-info request. The status view switches to its error state, while
     * the balance and the list keep what they showed before.
     */
    public static final void onAccountInfoError(WithdrawActivity activity, Throwable error) {
        MultiStatusView multiStatusView = activity.multiStatusView;
        if (multiStatusView != null) {
            multiStatusView.showError();
            error.printStackTrace();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("multiStatusView");
            throw null;
        }
    }

    /**
     * Filter step in loadData. It drops the null that stands for a missing intent config, so only
     * real configs reach the map step.
     */
    public static final Boolean isConfigPresent(Config config) {
        return config != null;
    }

    /**
     * Runs only after the isConfigPresent filter, so this checkNotNull does not fail in that
     * chain.
     */
    public static final Config validateConfig(Config config) {
        Intrinsics.checkNotNull(config);
        return config;
    }

    /**
     * Success path of the config request. It stores the config for later clicks, then fills the ad
     * text, the rules text and the visibility of the invite section.
     */
    public static final void onConfigLoaded(WithdrawActivity activity, Config config) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        Intrinsics.checkNotNullParameter(config, "it");
        activity.config = config;
        TextView inviteAdView = activity.tvInviteAd;
        if (inviteAdView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvInviteAd");
            throw null;
        }
        // The config amount is put into the string resource first, and the result is parsed as
        // HTML so the resource's markup is rendered.
        inviteAdView.setText(Html.fromHtml(activity.getString(R.string.invite_and_get_20_yuan, config.getAmount())));
        TextView rulesView = activity.tvRules;
        if (rulesView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvRules");
            throw null;
        }
        rulesView.setText(config.getRule());
        // Only 1 shows the invite section. Any other value hides it.
        if (config.getIsDisplayInvite() == 1) {
            View layout = activity.inviteLayout;
            if (layout == null) {
                Intrinsics.throwUninitializedPropertyAccessException("inviteLayout");
                throw null;
            }
            layout.setVisibility(View.VISIBLE);
            // The shine dialog is shown only the first time
            if (GlobalManager.getSession().settings.isWithdrawFirstShown()) {
                // The flag is marked before the dialog is shown, so the config reload on the next
                // onResume does not open the dialog again.
                GlobalManager.getSession().settings.markWithdrawShown();
                new InviteShineDialog(activity, config.getAmount(), dialogView -> onInviteDialogClick(activity, dialogView)).show();
            }
        } else {
            View layout = activity.inviteLayout;
            if (layout == null) {
                Intrinsics.throwUninitializedPropertyAccessException("inviteLayout");
                throw null;
            }
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * A click inside the shine dialog takes the same route as the invite button.
     */
    public static final void onInviteDialogClick(WithdrawActivity activity, View clickedView) {
        activity.onInviteOrBindClick();
    }

    /**
     * The handler is the ignore function that loadData passes in. A config failure therefore
     * leaves the status view to the account-info request.
     */
    public static final void onConfigLoadError(Function1 errorHandler, Throwable error) {
        errorHandler.invoke(error);
    }

    /**
     * Title-bar action that opens the withdraw record screen.
     */
    public static final void onRecordClick(WithdrawActivity activity, View clickedView) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        WithdrawRecordActivity.Companion.start(activity);
    }

    public static final void onInviteButtonClick(WithdrawActivity activity, View clickedView) {
        activity.onInviteOrBindClick();
    }

    /**
     * Any non-zero balance opens the input dialog; a balance of 0 shows a toast instead.
     */
    public static final void onWithdrawClick(WithdrawActivity activity, View clickedView) {
        if (activity.getBalance() != 0) {
            final class InputCallback extends Lambda<Unit> implements Function2<String, String, Unit> {
                @Override
                public Unit invoke(String account, String name) {
                    onInput(account, name);
                    return Unit.INSTANCE;
                }

                /**
                 * Called by the input dialog with the entered account and name. The balance is
                 * read again at this moment, not when the button was clicked, and passed to the
                 * confirm dialog together with a WithdrawFunction bound to this activity.
                 */
                public final void onInput(String account, String name) {
                    Intrinsics.checkNotNullParameter(account, "account");
                    Intrinsics.checkNotNullParameter(name, "name");
                    new WithdrawConfirmDialog(activity, account, name, activity.getBalance(),
                            new WithdrawFunction(activity)).show();
                }

                public InputCallback() {
                    // The Lambda arity of 2 matches the two String arguments of Function2.
                    super(2);
                }
            }
            new WithdrawInputDialog(activity, new InputCallback()).show();
        } else {
            ToastUtils.showInfoText(activity, activity.getString(R.string.can_not_withdraw_with_none));
        }
    }

    /**
     * Adapter that lets withdraw's subscribe call pass its result to the local callback object.
     */
    public static final void dispatchWithdrawResult(Function1 resultCallback, WithdrawResult result) {
        resultCallback.invoke(result);
    }

    /**
     * Error counterpart of dispatchWithdrawResult.
     */
    public static final void dispatchWithdrawError(Function1 errorCallback, Throwable error) {
        errorCallback.invoke(error);
    }

    /**
     * Success path of the account-info request. It shows the content, sets the balance (which also
     * updates the balance text), and rebuilds the friend list from the response.
     */
    public static final void onAccountInfoLoaded(WithdrawActivity activity, InviteAccountInfo accountInfo) {
        MultiStatusView multiStatusView = activity.multiStatusView;
        if (multiStatusView != null) {
            multiStatusView.showContent();
            activity.setBalance(accountInfo.getAccount().getBalance());
            InvitedFriendItem adapter = activity.adapter;
            if (adapter != null) {
                adapter.clearItems();
                // With no invited friends, only the empty-state view is shown and no rows are
                // added. The adapter was still cleared above, so old rows disappear.
                if (accountInfo.getInviteList().isEmpty()) {
                    View emptyView = activity.tvEmpty;
                    if (emptyView != null) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("tvEmpty");
                        throw null;
                    }
                } else {
                    View emptyView = activity.tvEmpty;
                    if (emptyView != null) {
                        emptyView.setVisibility(View.GONE);
                        InvitedFriendItem friendAdapter = activity.adapter;
                        if (friendAdapter != null) {
                            friendAdapter.addAllItems(accountInfo.getInviteList());
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("adapter");
                            throw null;
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("tvEmpty");
                        throw null;
                    }
                }
                PagedRecyclerHelper pagedRecyclerHelper = activity.recyclerViewHelper;
                if (pagedRecyclerHelper != null) {
                    // One refresh after both branches, through the adapter that the helper's
                    // RecyclerView holds.
                    pagedRecyclerHelper.getRecyclerView().getAdapter().notifyDataSetChanged();
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("recyclerViewHelper");
                    throw null;
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("adapter");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("multiStatusView");
            throw null;
        }
    }

    /**
     * Reads through the delegate with the property at index 0 and unboxes the stored Number.
     */
    public final int getBalance() {
        return ((Number) this.balanceDelegate.getValue(this, delegatedProperties[0])).intValue();
    }

    /**
     * Shared by the invite button and the shine dialog. If getIsBindMobile is 1, the invite page
     * opens. For any other value the user is sent to bind a mobile number first, and
     * onActivityResult opens the invite page once that returns RESULT_OK.
     */
    public final void onInviteOrBindClick() {
        Config config2 = this.config;
        if (config2 != null) {
            if (config2.getIsBindMobile() == 1) {
                InviteFriendActivity.Companion.start(this);
            } else {
                BindMobileActivity.startFromActivity(this, this.bindMobileRequestCode);
            }
        }
    }

    /**
     * Static entry point that delegates to Companion.start, which puts the config into the intent.
     */
    public static final void startWithConfig(Context context, Config config2) {
        Companion.start(context, config2);
    }

    /**
     * Must run after setContentView and before any data handler, since every view field used later
     * is assigned here.
     */
    public final void initViews() {
        // setStatusBarColor exists only from API 21, so older devices keep their default status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.invite_status_bar_color));
        }

        // The header is inflated without a parent, so its child views are looked up on the header
        // itself and not through the activity's findViewById.
        View header = View.inflate(this, R.layout.header_withdraw, null);
        ExpandableRulesView footer = new ExpandableRulesView(this);

        View statusView = findViewById(R.id.multiStatusView);
        Intrinsics.checkNotNullExpressionValue(statusView, "findViewById(R.id.multiStatusView)");
        this.multiStatusView = (MultiStatusView) statusView;
        View listView = findViewById(R.id.recyclerView);
        Intrinsics.checkNotNullExpressionValue(listView, "findViewById(R.id.recyclerView)");
        this.recyclerView = (RecyclerView) listView;
        View emptyView = header.findViewById(R.id.tvEmpty);
        Intrinsics.checkNotNullExpressionValue(emptyView, "header.findViewById(R.id.tvEmpty)");
        this.tvEmpty = emptyView;
        View balanceView = header.findViewById(R.id.tvBalance);
        Intrinsics.checkNotNullExpressionValue(balanceView, "header.findViewById(R.id.tvBalance)");
        this.tvBalance = (TextView) balanceView;
        View inviteAdView = header.findViewById(R.id.tvInviteAd);
        Intrinsics.checkNotNullExpressionValue(inviteAdView, "header.findViewById(R.id.tvInviteAd)");
        this.tvInviteAd = (TextView) inviteAdView;
        View inviteView = header.findViewById(R.id.layout_invite);
        Intrinsics.checkNotNullExpressionValue(inviteView, "header.findViewById(R.id.layout_invite)");
        this.inviteLayout = inviteView;

        // The rules text lives inside the footer view, not in the header.
        View rulesView = footer.getView().findViewById(R.id.tvRules);
        Intrinsics.checkNotNullExpressionValue(rulesView, "footer.loadMoreView.findViewById(R.id.tvRules)");
        this.tvRules = (TextView) rulesView;

        TitleBarLayout titleBar = (TitleBarLayout) findViewById(R.id.title_bar_layout);
        // Fixed title text for this screen. The right-hand title-bar text opens the withdraw
        // records.
        titleBar.setTitle("邀请返现");
        titleBar.getBackButton().setImageDrawable(getResources().getDrawable(R.drawable.ic_back_button_white));
        titleBar.getTitleView().setTextColor(getResources().getColor(R.color.white));

        titleBar.setRightTextWithColor("提现记录", -1, clickedView -> onRecordClick(this, clickedView));

        header.findViewById(R.id.btnInvite).setOnClickListener(clickedView -> onInviteButtonClick(this, clickedView));
        header.findViewById(R.id.btnWithdraw).setOnClickListener(clickedView -> onWithdrawClick(this, clickedView));

        // Must exist before the builder below takes it as the data adapter.
        adapter = new InvitedFriendItem(this);

        PagedRecyclerHelper.Builder pagedRecyclerHelperBuilder = new PagedRecyclerHelper.Builder();
        pagedRecyclerHelperBuilder.setRecyclerView(this.recyclerView);
        pagedRecyclerHelperBuilder.setDataAdapter(this.adapter);
        pagedRecyclerHelperBuilder.setEmptyView(header);
        // Paging is enabled, and the rules view serves as the helper's loading indicator.
        pagedRecyclerHelperBuilder.enablePaging();
        pagedRecyclerHelperBuilder.setLoadingIndicator(footer);
        pagedRecyclerHelperBuilder.setOrientation(RecyclerView.VERTICAL);
        PagedRecyclerHelper build = pagedRecyclerHelperBuilder.build(this);
        Intrinsics.checkNotNullExpressionValue(build, "Builder()\n                .setRecyclerView(recyclerView)\n                .setAdapter(adapter)\n                .setHeaderView(header)\n                .enableLoadMore()\n                .setLoadMoreView(footer)\n                .setOrientation(androidx.recyclerview.widget.OrientationHelper.VERTICAL)\n                .build(this)");
        this.recyclerViewHelper = build;
    }

    /**
     * Writes through the delegate, which runs BalanceProperty.afterChange. Calling this before
     * initViews therefore throws, because tvBalance is still unset.
     */
    public final void setBalance(int i) {
        this.balanceDelegate.setValue(this, delegatedProperties[0], i);
    }

    /**
     * Sends one withdraw request for the given amount, which the confirm dialog took from the
     * balance. The result is handled on the main thread through the two local callbacks.
     */
    public final void withdraw(String account, String realName, int amount) {
        final class ResultCallback extends Lambda<Unit> implements Function1<WithdrawResult, Unit> {
            @Override
            public Unit invoke(WithdrawResult result) {
                onResult(result);
                return Unit.INSTANCE;
            }

            public final void onResult(WithdrawResult result) {
                // An errorCode of 0 counts as success. The balance is set to 0 locally without
                // reloading, and the success dialog shows the server message. Any other code shows
                // errorMessage as a toast.
                if (result.errorCode == 0) {
                    WithdrawActivity.this.setBalance(0);
                    new WithdrawSuccessDialog(WithdrawActivity.this, result.getSuccessMessage()).show();
                } else {
                    ToastUtils.showText(WithdrawActivity.this, result.errorMessage);
                }
            }

            public ResultCallback() {
                super(1);
            }
        }
        Function1 resultCallback = new ResultCallback();
        final class ErrorCallback extends Lambda<Unit> implements Function1<Throwable, Unit> {
            @Override
            public Unit invoke(Throwable e) {
                onError(e);
                return Unit.INSTANCE;
            }

            public final void onError(Throwable e) {
                e.printStackTrace();
                // A server error shows the server's own message. Any other failure is logged under
                // the "withdraw" tag, and the user sees a generic failure string.
                if (e instanceof ServerResponseException) {
                    ToastUtils.showText(WithdrawActivity.this, ((ServerResponseException) e).getErrorMessage());
                } else {
                    LogHelper.error("withdraw", e);
                    Activity activity = WithdrawActivity.this;
                    ToastUtils.showText(activity, activity.getString(R.string.withdraw_failed));
                }
            }

            public ErrorCallback() {
                super(1);
            }
        }
        Function1 errorCallback = new ErrorCallback();
        RedPacketRepository inviteNetApi = RedPacketRepository.instance;
        String qidValue = this.qid;
        Intrinsics.checkNotNullExpressionValue(qidValue, "qid");
        String eidValue = this.eid;
        Intrinsics.checkNotNullExpressionValue(eidValue, "eid");
        // The request runs on the io scheduler and both callbacks run on the main thread, so they
        // can touch views.
        Subscription subscription = inviteNetApi.withdraw(qidValue, eidValue, account, realName, amount)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> dispatchWithdrawResult(resultCallback, result),
                        error -> dispatchWithdrawError(errorCallback, error));

        // Adding it here means onPause cancels a withdraw still in flight. Its dialog or toast is
        // then never shown, and the balance stays as it was until the next loadData fetches it.
        this.subscriptions.add(subscription);
    }

    // Opens the invite page once the mobile number has been bound
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, and a canceled bind, are ignored here.
        if (requestCode == this.bindMobileRequestCode && resultCode == Activity.RESULT_OK) {
            InviteFriendActivity.Companion.start(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initViews, because initViews finds its views in it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        initViews();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unsubscribes every request started by loadData or withdraw.
        this.subscriptions.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, including the return from the bind, invite or record screens.
        loadData();
    }

    public final void loadData() {
        MultiStatusView multiStatusView2 = this.multiStatusView;
        if (multiStatusView2 != null) {
            multiStatusView2.showLoading();
            // Companion.start stores the config under "config". A missing extra, or one that is
            // not a Config, becomes null.
            Serializable serializableExtra = getIntent().getSerializableExtra("config");
            Observable<Config> just = Observable.just(serializableExtra instanceof Config ? (Config) serializableExtra : null);
            // concat subscribes to the repository's config stream only after the intent Observable
            // completes. If the intent held a Config, first() takes it and unsubscribes, so no
            // config request is made. If neither source yields a non-null config, first() ends in
            // an error that goes to the ignore handler.
            RedPacketRepository inviteNetApi = RedPacketRepository.instance;
            // The config from the intent is used if present, otherwise it is fetched
            Observable<Config> configObservable = Observable.concat(just, inviteNetApi.getConfig())
                    .filter(item -> isConfigPresent(item))
                    .map(item -> validateConfig(item))
                    .first().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            Function1 ignore = KRxUtils.Companion.getIgnore();
            Subscription subscribe = configObservable.subscribe(
                    item -> onConfigLoaded(this, item),
                    error -> onConfigLoadError(ignore, error));
            Intrinsics.checkNotNullExpressionValue(subscribe, "concat(Observable.just(config), InviteNetApi.getConfig())\n                .filter { it != null }\n                .map { it!! }\n                .first()\n                .subscribeOn(Schedulers.io())\n                .observeOn(AndroidSchedulers.mainThread())\n                .subscribe({ it: Config ->\n                    this.config = it\n                    tvInviteAd.text = Html.fromHtml(getString(R.string.invite_and_get_20_yuan, it.amount))\n                    tvRules.text = it.rule\n                    if (it.isDisplayInvite == 1) {\n                        inviteLayout.visibility = View.VISIBLE\n                        if (GlobalManager.config().userSettings.isWithdrawFirstShown) {\n                            GlobalManager.config().userSettings.setWithdrawShown()\n                            InviteShineDialog(this, it.amount, View.OnClickListener {\n                                gotoInvite()\n                            }).show()\n                        }\n                    } else {\n                        inviteLayout.visibility = View.GONE\n                    }\n                }, KRxUtils.ignore)");
            // Collected so that onPause can cancel it.
            SubscriptionExtKt.addTo(subscribe, this.subscriptions);
            String qid = this.qid;
            Intrinsics.checkNotNullExpressionValue(qid, "qid");
            // Starts independently of the config request, so either one can finish first. The two
            // handlers touch different views, apart from the status view that this request alone
            // changes.
            Subscription subscribe2 = inviteNetApi.getAccountInfo(qid).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(info -> onAccountInfoLoaded(this, info), error -> onAccountInfoError(this, error));
            Intrinsics.checkNotNullExpressionValue(subscribe2, "InviteNetApi.getAccountInfo(qid)\n                .subscribeOn(Schedulers.io())\n                .observeOn(AndroidSchedulers.mainThread())\n                .subscribe({\n                    multiStatusView.showContent()\n                    balance = it.account.balance\n                    adapter.clear()\n                    if (it.invite_list.isEmpty()) {\n                        tvEmpty.visibility = View.VISIBLE\n                    } else {\n                        tvEmpty.visibility = View.GONE\n                        adapter.addItems(it.invite_list)\n                    }\n                    recyclerViewHelper.notifyDataSetChanged()\n                }, {\n                    multiStatusView.showError()\n                    it.printStackTrace()\n                })");
            SubscriptionExtKt.addTo(subscribe2, this.subscriptions);
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("multiStatusView");
        throw null;
    }

    /**
     * Static helper for opening the screen with a config from another screen.
     */
    public static final class Companion {
        public Companion() {
        }

        public final void start(Context context, Config config) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(config, "config");
            Intent intent = new Intent(context, WithdrawActivity.class);
            // Stored under the key that loadData reads back. Config must be Serializable for this
            // putExtra overload.
            intent.putExtra("config", config);
            context.startActivity(intent);
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
