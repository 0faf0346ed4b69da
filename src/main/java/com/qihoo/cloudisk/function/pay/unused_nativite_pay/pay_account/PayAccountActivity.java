/*
 * Shows a pay-account screen with three payment-option rows that share one row layout. onCreate
 * sets pay_account_activity as content, then calls prepareData, whose body is empty, and then
 * initViews. initViews titles the bar, finds each row, fills that row's icon through Glide and
 * sets its label, then routes clicks on all three rows to this activity's onClick. onClick tells
 * the rows apart by view id. The views must already be inflated, so initViews has to run after
 * setContentView.
 */
package com.qihoo.cloudisk.function.pay.unused_nativite_pay.pay_account;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.base.BaseActivity;
import com.qihoo.cloudisk.widget.titlebar.TitleBarLayout;

import com.bumptech.glide.Glide;

public class PayAccountActivity extends BaseActivity implements View.OnClickListener {

    public RelativeLayout layout360Pay;
    public RelativeLayout layoutAliPay;
    public RelativeLayout layoutWxPay;
    public TitleBarLayout titleBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_account_activity);

        prepareData();

        initViews();
    }

    public final void prepareData() {

    }

    public final void initViews() {
        titleBar = (TitleBarLayout) findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.pay_account));


        TextView tvType = findViewById(R.id.tv_type);
        TextView tvMoney = findViewById(R.id.tv_money);


        layout360Pay = findViewById(R.id.layout_360_pay);
        layoutAliPay = findViewById(R.id.layout_ali_pay);
        layoutWxPay = findViewById(R.id.layout_wx_pay);


        // Each row contains the same child ids, iv_pay_icon and tv_choose_pay, so these lookups
        // are scoped to the row. Calling findViewById on the activity would return only the first
        // match, and every row would then resolve to the same icon and label.
        ImageView ivPay360 = layout360Pay.findViewById(R.id.iv_pay_icon);
        TextView tvPay360 = layout360Pay.findViewById(R.id.tv_choose_pay);

        Glide.with(this).load(R.drawable.pay_360).into(ivPay360);
        tvPay360.setText("示例支付");

        ImageView ivPayAli = layoutAliPay.findViewById(R.id.iv_pay_icon);
        TextView tvPayAli = layoutAliPay.findViewById(R.id.tv_choose_pay);

        Glide.with(this).load(R.drawable.pay_ali).into(ivPayAli);
        tvPayAli.setText("支付宝");

        ImageView ivPayWx = layoutWxPay.findViewById(R.id.iv_pay_icon);
        TextView tvPayWx = layoutWxPay.findViewById(R.id.tv_choose_pay);

        Glide.with(this).load(R.drawable.pay_wechat).into(ivPayWx);
        tvPayWx.setText("微信支付");


        // The activity is the single listener for all three rows, so every new row needs its own
        // id case in onClick.
        layout360Pay.setOnClickListener(this);
        layoutAliPay.setOnClickListener(this);
        layoutWxPay.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layout_360_pay:
                break;
            case R.id.layout_ali_pay:
                break;
            case R.id.layout_wx_pay:
                break;
        }
    }
}
