/*
 * After a successful payment, waits briefly, then fetches the account's current membership for the
 * order. It shows the package, total storage, user count and expiry date. onCreate binds the
 * views, reads "ORDER_ID", and calls loadData. loadData shows loading and, after two seconds,
 * calls getVipInfo. The callback either shows an error with a retry that re-runs loadData, or
 * switches to content and fills it through showOrderInfo. The finish button may open the WeChat
 * follow guide first, and the record button opens BuyRecordActivity.
 */
package com.qihoo.cloudisk.function.pay.result;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.base.BaseActivity;
import com.qihoo.cloudisk.function.pay.record.BuyRecordActivity;
import com.qihoo.cloudisk.function.wechar_follow.WeChatFollowGuideActivity;
import com.qihoo.cloudisk.widget.MultiStatusView;
import com.qihoo.cloudisk.widget.titlebar.TitleBarLayout;

import app.cloud.client.feature.account.AccountManager;
import com.qihoo.cloudisk.function.pay.network.PayApiClient;
import com.qihoo.cloudisk.function.pay.network.model.PaiedVipInfo;
import com.qihoo.cloudisk.sdk.net.ResultCallback;
import app.common.dialog.DateFormats;

import weltatro.account.model.WeltatroUser;
import app.common.util.Analytics;
import app.common.util.SizeFormatter;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PaySuccessActivity extends BaseActivity implements View.OnClickListener {
    public TitleBarLayout titleBar;
    public View packageLayout;
    public View storageLayout;
    public View usersLayout;
    public TextView packageText;
    public TextView packageInfoText;
    public TextView storageText;
    public TextView storageInfoText;
    public TextView usersText;
    public TextView usersInfoText;
    public MultiStatusView statusView;
    public Button finishButton;
    public Button recordButton;
    /**
     * Starts empty but is overwritten in onCreate, and becomes null if the Intent has no
     * "ORDER_ID" extra.
     */
    public String orderId = "";
    public PaiedVipInfo orderData;
    public TextView deadlineText;

    public static void start(Context context, String orderId) {
        Intent intent = new Intent();
        intent.setClass(context, PaySuccessActivity.class);
        intent.putExtra("ORDER_ID", orderId);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_success_activity);
        initViews();
        // Read before loadData, because the delayed request passes orderId to getVipInfo when it
        // runs.
        orderId = getIntent().getStringExtra("ORDER_ID");
        loadData();
    }

    public final void initViews() {
        statusView = findViewById(R.id.status_view);
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.pay_success));
        packageLayout = findViewById(R.id.layout_package);
        storageLayout = findViewById(R.id.layout_storage);
        usersLayout = findViewById(R.id.layout_users);
        packageText = packageLayout.findViewById(R.id.tv_content);
        storageText = storageLayout.findViewById(R.id.tv_content);
        usersText = usersLayout.findViewById(R.id.tv_content);
        packageInfoText = packageLayout.findViewById(R.id.tv_info);
        storageInfoText = storageLayout.findViewById(R.id.tv_info);
        usersInfoText = usersLayout.findViewById(R.id.tv_info);
        deadlineText = findViewById(R.id.tv_deadline);
        finishButton = findViewById(R.id.btn_finish);
        recordButton = findViewById(R.id.btn_record);
        finishButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        // The finish button becomes a follow prompt when the account is not followed. onClick
        // re-checks the same condition when the button is pressed.
        if (!isWeChatFollowed()) {
            finishButton.setText(R.string.pay_success_follow_wx);
        }
    }

    /**
     * Returns true only when the current user and its detail are both non-null and wxFollowStatus
     * equals 1. A missing user or any other status counts as not followed. This reads the user
     * from app.account.AccountManager, not the imported AccountManager used for email and user id.
     */
    public final boolean isWeChatFollowed() {
        WeltatroUser user = app.account.AccountManager.getInstance().getCurrentUser();
        return (user != null
                && user.getUserDetail() != null
                && user.getUserDetail().wxFollowStatus == 1);
    }

    public final void loadData() {
        statusView.showLoading();
        // The request runs 2000 ms later on the main looper, and the loading state stays up
        // meanwhile. Each retry goes through here again, so each retry also waits two seconds.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PayApiClient.getInstance().getVipInfo(createCallback(), AccountManager.getInstance().getEmail(), AccountManager.getInstance().getUserId(), orderId);
            }
        }, 2000);
    }

    public final void showOrderInfo(PaiedVipInfo vipInfo) {
        packageInfoText.setText("当前套餐");
        storageInfoText.setText("当前总空间");
        usersInfoText.setText("当前总用户");
        // A new formatter is built on every call from the DateFormats.DATE_FORMAT pattern.
        SimpleDateFormat mFormatter = new SimpleDateFormat(DateFormats.DATE_FORMAT.toPattern());
        // The expiry is a decimal string of seconds, multiplied by 1000 to get the milliseconds
        // Date expects. For example, "86400" becomes 86400000 ms.
        deadlineText.setText("服务有效期截止" + mFormatter.format(new Date(Long.parseLong(vipInfo.getExpire()) * 1000)));
        packageText.setText(vipInfo.getVipDesc());
        // The total size string is parsed to a long before formatting, so it must be a plain
        // integer.
        storageText.setText(SizeFormatter.formatFileSize(Long.parseLong(vipInfo.getTotalSize())));
        // The count gets the "个" suffix. When the count is exactly 1, the whole users row is
        // hidden: "1" hides the row, and "5" shows "5个".
        usersText.setText(vipInfo.getTotalUser() + "个");
        if (Integer.parseInt(vipInfo.getTotalUser()) == 1) {
            usersLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the two registered buttons are handled, and any other id falls through with no
        // action.
        switch (v.getId()) {
            case R.id.btn_finish:
                // The guide is started before finish, so it opens in place of this screen. The
                // screen closes whether or not the guide was shown.
                if (!isWeChatFollowed()) {
                    WeChatFollowGuideActivity.start(this);
                    Analytics.onEvent(this, "follow_guide_pay_success_click");
                }
                finish();
                break;
            case R.id.btn_record:
                BuyRecordActivity.start(this);
                break;
        }
    }

    public ResultCallback<PaiedVipInfo> createCallback() {
        return new ResultCallback<PaiedVipInfo>() {
            @Override
            public boolean onFailure(int code, String msg) {
                // Unlike the purchase list, the error text here is the msg passed to onFailure.
                // Its retry re-runs the whole delayed load.
                statusView.showErrorWithListener(R.drawable.cloud_status_error, msg, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadData();
                    }
                });
                return true;
            }

            @Override
            public void onSuccess(PaiedVipInfo vipSet) {
                statusView.showContent();
                // The result is kept in orderData before being rendered.
                orderData = vipSet;
                showOrderInfo(orderData);
            }
        };
    }

}
