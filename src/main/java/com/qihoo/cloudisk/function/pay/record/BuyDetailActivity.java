/*
 * Shows the details of one purchase record handed in through the launching Intent. start stores
 * the record under "ORDER_DATA". onCreate inflates the layout and initViews binds six label/value
 * rows. loadData then reads the record back and fills in the values. initViews must run first,
 * because loadData writes into the TextViews that initViews looks up.
 */
package com.qihoo.cloudisk.function.pay.record;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.base.BaseActivity;
import com.qihoo.cloudisk.widget.titlebar.TitleBarLayout;

import com.qihoo.cloudisk.function.pay.network.model.PayRecordModel;
import app.common.util.SizeFormatter;

public class BuyDetailActivity extends BaseActivity {
    public TitleBarLayout titleBar;
    public View layoutName;
    public View layoutSize;
    public View layoutMoney;
    public View layoutBuyTime;
    public View layoutExpired;
    public View layoutOrderId;
    public TextView productNameText;
    public TextView sizeText;
    public TextView moneyText;
    public TextView buyTimeText;
    public TextView expiredText;
    public TextView orderIdText;

    /**
     * The record is read back with getSerializableExtra under the same "ORDER_DATA" key, so it
     * must arrive as a Serializable extra.
     */
    public static void start(Context context, PayRecordModel.PayHistoryItem data) {
        Intent intent = new Intent();
        intent.setClass(context, BuyDetailActivity.class);
        intent.putExtra("ORDER_DATA", data);
        context.startActivity(intent);
    }

    /**
     * Null until loadData runs, and stays null if the Intent carried no record.
     */
    public PayRecordModel.PayHistoryItem orderData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buy_detail_activity);
        initViews();
        loadData();
    }

    /**
     * If the extra is missing, orderData is null and the first getter throws. If it has another
     * type, the cast throws. Either way the catch only prints the trace, so the screen stays open
     * with the remaining values blank instead of crashing.
     */
    public final void loadData() {
        try {
            orderData = (PayRecordModel.PayHistoryItem) getIntent().getSerializableExtra("ORDER_DATA");
            productNameText.setText ( orderData.getDescription() );
            // The purchased size goes through SizeFormatter, so the row shows a formatted size
            // rather than the raw number.
            sizeText.setText(SizeFormatter.formatFileSize(orderData.getBuySize()));
            // The yuan suffix is appended to the raw amount, so an amount of 30 shows as "30元".
            moneyText.setText (orderData.getAmount() + "元");
            buyTimeText.setText(orderData.getPayTime());
            expiredText.setText(orderData.getExpire());
            orderIdText.setText( orderData.getOrderId() );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every row layout reuses the ids tv_name and tv_content. Lookups are therefore scoped to each
     * row view, because searching from the activity would return only the first match.
     */
    public final void initViews() {
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.order_detail));

        layoutName = findViewById(R.id.layout_name);
        layoutSize = findViewById(R.id.layout_size);
        layoutMoney = findViewById(R.id.layout_money);
        layoutBuyTime = findViewById(R.id.layout_buy_time);
        layoutExpired = findViewById(R.id.layout_expired);
        layoutOrderId = findViewById(R.id.layout_order_id);
        productNameText = layoutName.findViewById(R.id.tv_content);
        sizeText = layoutSize.findViewById(R.id.tv_content);
        moneyText = layoutMoney.findViewById(R.id.tv_content);
        buyTimeText = layoutBuyTime.findViewById(R.id.tv_content);
        expiredText = layoutExpired.findViewById(R.id.tv_content);
        orderIdText = layoutOrderId.findViewById(R.id.tv_content);

        ((TextView)layoutName.findViewById(R.id.tv_name)).setText("产品名称");
        ((TextView)layoutSize.findViewById(R.id.tv_name)).setText("空间大小");
        ((TextView)layoutMoney.findViewById(R.id.tv_name)).setText("金额");
        ((TextView)layoutBuyTime.findViewById(R.id.tv_name)).setText("购买时间");
        ((TextView)layoutExpired.findViewById(R.id.tv_name)).setText("有效期至");
        ((TextView)layoutOrderId.findViewById(R.id.tv_name)).setText("订单号");
    }
}
