/*
 * Shows a renewal screen. onCreate sets renewal_activity as content, then initViews titles the bar
 * with up_renewal and routes clicks on the subscribe button to this activity's onClick, which
 * matches the button by its id.
 */
package com.qihoo.cloudisk.function.pay.unused_nativite_pay.renewal;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.base.BaseActivity;
import com.qihoo.cloudisk.widget.titlebar.TitleBarLayout;

public class RenewalActivity extends BaseActivity implements View.OnClickListener {

    public TitleBarLayout titleBar;
    public Button subscribeButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.renewal_activity);

        initViews();
    }

    public final void initViews(){
        titleBar = (TitleBarLayout) findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.up_renewal));

        TextView expandInfoTextView = findViewById(R.id.tv_expand_info);
        TextView priceTextView = findViewById(R.id.tv_price);
        TextView typeInfoTextView = findViewById(R.id.tv_type_info);
        TextView typeTextView = findViewById(R.id.tv_type);

        // These lookups must follow setContentView in onCreate. Otherwise findViewById returns
        // null and the setOnClickListener call throws.
        subscribeButton = findViewById(R.id.btn_subscribe);
        subscribeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_subscribe:

                break;
        }
    }
}
