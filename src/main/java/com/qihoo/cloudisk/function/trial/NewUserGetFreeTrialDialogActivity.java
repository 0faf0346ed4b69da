/*
 * A dialog-styled activity that offers a new user a free trial for a given number of days, with
 * buy, try and cancel actions. It is opened with a CanFreeTrialModel, either directly or built
 * from a FreeTrialStatus by start32. It uses the model's days value for its texts and lets remote
 * config replace the image and the description. Tapping try calls sendFreeTrial, and on success
 * FreeUseSuccessActivity opens and this prompt closes. onResume closes the prompt whenever cached
 * settings are missing or show a VIP user.
 */
package com.qihoo.cloudisk.function.trial;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.qihoo.cloudisk.R;
import weltatro.account.model.UserDetail;
import com.qihoo.cloudisk.base.BaseActivity;
import com.qihoo.cloudisk.config.system_cofig.CloudConfigManager;
import com.qihoo.cloudisk.config.system_cofig.CloudConfig.CloudSwitches;
import app.cloud.client.feature.account.AccountManager;
import com.qihoo.cloudisk.function.pay.PayWebViewActivity;
import com.qihoo.cloudisk.function.trial.net.CanFreeTrialModel;
import app.freetrial.data.FreeTrialStatus;
import com.qihoo.cloudisk.function.trial.net.FreeTrialClient;
import com.qihoo.cloudisk.function.trial.net.FreeTrialModel;
import com.qihoo.cloudisk.sdk.core.util.ToastUtils;
import com.qihoo.cloudisk.sdk.net.ResultCallback;
import com.qihoo.cloudisk.utils.StatHelper;
import com.qihoo.cloudisk.widget.dialog.LoadingDialogManager;

public class NewUserGetFreeTrialDialogActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Picks which statistic event names the buy and try clicks record: true selects the
     * import-guide names, false the home-guide names.
     */
    private static boolean fromImport;
    /**
     * The extra key "FreeTrialModel" must match the one read in onCreate.
     */
    public static void start(Context context, CanFreeTrialModel canFreeTrialModel) {
        Intent intent = new Intent();
        intent.setClass(context, NewUserGetFreeTrialDialogActivity.class);
        intent.putExtra("FreeTrialModel", canFreeTrialModel);
        context.startActivity(intent);
    }

    /**
     * Same prompt for callers holding the app-side trial status (app.freetrial.data), which carries
     * the same fields as CanFreeTrialModel.
     */
    public static void start32(Context context, FreeTrialStatus status) {
        // Copies four fields one to one, with userType going into the model's user field; any
        // other model fields keep their defaults.
        CanFreeTrialModel model = new CanFreeTrialModel();
        model.days = status.days;
        model.user = status.userType;
        model.size = status.size;
        model.freeTrial = status.freeTrial;
        start(context, model);
    }


    @Override
    protected void onResume() {
        super.onResume();
        UserDetail user = AccountManager.getInstance().getSettings();
        // Checked on every resume, not only on creation, so the prompt closes as soon as cached
        // settings show a VIP user or go missing.
        if (user == null) {
            finish();
            return;
        }
        if (user.vip) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_user_choose_dialog_aty);


        // Without the extra, the texts keep the layout defaults and remote config is not applied.
        if(getIntent().hasExtra("FreeTrialModel")){
            CanFreeTrialModel freeTrial = (CanFreeTrialModel) getIntent().getSerializableExtra("FreeTrialModel");
            ImageView iv_free_trail_image=(ImageView)findViewById(R.id.iv_free_trial_image);
            TextView tv_desc=(TextView)findViewById(R.id.tv_desc);
            // The same days value is the format argument of both the description and the button
            // string; for example, days 7 is passed into each.
            tv_desc.setText(getResources().getString(R.string.trail_prompt_message,freeTrial.days));
            TextView trialBtn=(TextView)findViewById(R.id.btn_try);
            trialBtn.setText(getResources().getString(R.string.free_trail_for_30_days,freeTrial.days));

            CloudSwitches cloudSwitches = CloudConfigManager.getInstance().getSwitches();
            // The remote image and description are applied only together. If either the URL or the
            // description is missing, the days-based description and the layout's default image
            // stay. The placeholder shows while the image loads.
            if (cloudSwitches != null && cloudSwitches.freeTrialImgUrl != null && cloudSwitches.freeTrialDesc != null) {
                Glide.with(this)
                        .load(cloudSwitches.freeTrialImgUrl)
                        .placeholder(R.drawable.free_trial_dialog_top)
                        .into(iv_free_trail_image);

                tv_desc.setText(cloudSwitches.freeTrialDesc);
            }
        }

        findViewById(R.id.btn_buy).setOnClickListener(this);
        findViewById(R.id.btn_try).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);

        // Touches outside the dialog do not close it, so the user has to pick one of the buttons.
        setFinishOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Buy closes the prompt right after opening the purchase page, so the offer is not
            // shown again on return.
            case R.id.btn_buy:
                PayWebViewActivity.launch(this, "https://cloud.example/mapp/buy/mtype/ecs_android");
                StatHelper.recordEvent(v.getContext(), fromImport ? "eyun.import.guide.dialog.buy.click" : "eyun.home.guide.dialog.buy.click");
                finish();
                break;
            case R.id.btn_cancel:
                finish();
                break;
            // The prompt stays open during the request and closes only after a successful grant. A
            // refused trial leaves it showing with a warning toast.
            case R.id.btn_try:
                requestTrial();

                StatHelper.recordEvent(v.getContext(), fromImport ? "eyun.import.guide.dialog.trial.click" : "eyun.home.guide.dialog.trial.click");

                break;

            default:
                break;
        }
    }

    private void requestTrial() {
        // Both callbacks dismiss this loading dialog before doing anything else.
        LoadingDialogManager.showLoading(this);
        FreeTrialClient.getInstance().sendFreeTrial(AccountManager.getInstance().getEmail(), AccountManager.getInstance().getUserId(), "", new ResultCallback<FreeTrialModel>() {
            @Override
            public void onSuccess(FreeTrialModel data) {
                LoadingDialogManager.dismissLoading();
                // isAllOK alone decides between the success screen and the no-eligibility warning.
                if (data.isAllOK()) {
                    FreeUseSuccessActivity.start(NewUserGetFreeTrialDialogActivity.this, data);
                    finish();
                } else {
                    ToastUtils.showWarningToast(NewUserGetFreeTrialDialogActivity.this, "您没有试用资格");
                }
            }

            @Override
            public boolean onFailure(int errCode, String errMsg) {
                LoadingDialogManager.dismissLoading();
                // A failure only removes the loading dialog; the prompt stays open for another
                // try.
                return false;
            }
        });
    }

}
