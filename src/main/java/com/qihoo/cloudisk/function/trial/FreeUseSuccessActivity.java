/*
 * Shows the result of a granted trial. It receives a FreeTrialModel through the intent and fills
 * the space card with the granted space and the expiry date. onCreate inflates the layout, starts
 * a user reload, binds views and then fills data. fillData depends on initViews having bound the
 * TextViews first. The second card, the divider, the tips and the upgrade link are hidden, leaving
 * the title, the space card, the deadline and the use button.
 */
package com.qihoo.cloudisk.function.trial;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.base.BaseActivity;
import com.qihoo.cloudisk.function.pay.PayWebViewActivity;
import com.qihoo.cloudisk.function.trial.net.FreeTrialModel;
import app.common.dialog.DateFormats;
import app.common.util.SizeFormatter;
import com.qihoo.cloudisk.widget.titlebar.TitleBarLayout;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FreeUseSuccessActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent key shared by start and fillData; both must use the same string.
     */
    public static String EXTRA_FREE_TRIAL_MODEL = "INTENT_EXTRA_FreeTrialModel";

    private View packageLayout,storageLayout;
    private TextView spaceSizeView;
    private TextView nodeCountView;
    private TextView spaceLabelView,nodeLabelView;
    private TextView deadlineView;
    private TitleBarLayout titleBar;
    private static boolean launchFlag;

    /**
     * The model travels as a Serializable extra and is read back with getSerializableExtra in
     * fillData.
     */
    public static  void start(Context context,FreeTrialModel freeTrialModel){
        launchFlag=false;
        Intent intent=new Intent();
        intent.setClass(context,FreeUseSuccessActivity.class);
        intent.putExtra(EXTRA_FREE_TRIAL_MODEL,freeTrialModel);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.free_use_success_activity);

        // Starts a full user reload behind a loading dialog. The screen is filled from the intent,
        // not from this reload, so filling does not wait for it.
        UserRefresher.refreshUser(this);

        initViews();

        fillData();

    }

    private void fillData() {
        // A missing extra closes the screen at once instead of showing empty fields.
        FreeTrialModel freeTrialModel=(FreeTrialModel) getIntent().getSerializableExtra(EXTRA_FREE_TRIAL_MODEL);
        if (freeTrialModel == null){
            finish();
            return;
        }
        // spaceSize is a decimal string parsed to a long for SizeFormatter. A null or non-numeric
        // value throws NumberFormatException here.
        spaceSizeView.setText(SizeFormatter.formatFileSize(Long.parseLong(freeTrialModel.spaceSize))); //space
        // Set even though the storage card holding this view is hidden in initViews.
        nodeCountView.setText(freeTrialModel.nodeCount+" 个"); //node
        // The pattern comes from the shared short date format and is applied with the device
        // default locale and time zone.
        SimpleDateFormat format=new SimpleDateFormat(DateFormats.SHORT_DATE_FORMAT.toPattern());
        // expire is in seconds and Date takes milliseconds, so it is multiplied by 1000; for
        // example "100" becomes 100000 ms.
        String date=format.format(new Date(Long.parseLong(freeTrialModel.expire)*1000));
        deadlineView.setText("使用有效期截止"+date);
    }

    private void initViews(){
        titleBar=(TitleBarLayout)findViewById(R.id.title_bar);
        titleBar.setTitle("免费试用");

        packageLayout=findViewById(R.id.layout_package);
        storageLayout=findViewById(R.id.layout_storage);

        // Both cards use the same child ids, so each lookup is scoped to its own card layout
        // rather than to the activity.
        spaceSizeView=(TextView)packageLayout.findViewById(R.id.tv_content);
        nodeCountView=(TextView)storageLayout.findViewById(R.id.tv_content);

        spaceLabelView=(TextView)packageLayout.findViewById(R.id.tv_info);
        nodeLabelView=(TextView)storageLayout.findViewById(R.id.tv_info);
        spaceLabelView.setText("当前空间");
        nodeLabelView.setText("可导入文件数");


        findViewById(R.id.tv_update).setOnClickListener(this);
        findViewById(R.id.btn_use).setOnClickListener(this);

        deadlineView=(TextView)findViewById(R.id.tv_deadline);

        // Hiding these leaves only the space card, the deadline and the use button in the body.
        findViewById(R.id.line).setVisibility(View.GONE);
        storageLayout.setVisibility(View.GONE);
        findViewById(R.id.tv_tips).setVisibility(View.GONE);
        findViewById(R.id.tv_update).setVisibility(View.GONE);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Runs only if tv_update is made visible again, because initViews hides it.
            case R.id.tv_update:
                PayWebViewActivity.launch(this, "https://cloud.example/mapp/buy/mtype/ecs_android");
                break;
            // Closing returns to whichever screen launched this one.
            case R.id.btn_use:
                finish();
                break;
            default:
                break;
        }
    }
}
