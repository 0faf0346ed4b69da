/*
 * Shows the SMS captcha screen and forwards user actions to the presenter, which calls back
 * through the SmsVerifyView methods. The content stays hidden until the presenter has loaded the
 * masked phone number. The send button doubles as the countdown display, and the code can be
 * submitted from the button or from the keyboard's Done action. The presenter is started when the
 * view is created and stopped when the view is destroyed. A bind-phone screen launched with a
 * fixed request code reports back through onActivityResult.
 */
package safebox.captcha;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import app.common.dialog.ToastUtils;
import app.mvp.status.MvpFragment;
import app.ui.dialog.CurrentDialog;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.function.safebox.password.bind.phone.BindMobileActivity;
import com.qihoo.cloudisk.function.safebox.password.setup.SafeBoxPwdSetupActivity;

public class SmsVerifyFragment extends MvpFragment<SmsVerifyPresenter2> implements SmsVerifyView {

  public TextView phoneText;
  public EditText captchaEdit;
  public TextView sendButton;
  public View contentView;

  @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.safe_box_sms_verify_frag, container, false);
    phoneText = (TextView) root.findViewById(R.id.tv_phone);
    captchaEdit = (EditText) root.findViewById(R.id.et_captcha);
    // Only the Done action submits; other editor actions return false so default handling still
    // runs.
    captchaEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
          submitCaptcha();
          return true;
        }
        return false;
      }
    });
    sendButton = (TextView) root.findViewById(R.id.btn_send);
    sendButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        presenter.sendCaptcha();
      }
    });
    contentView = root.findViewById(R.id.content);
    // Hidden until loadPhone succeeds, so the user can't act before the phone is known.
    contentView.setVisibility(View.GONE);
    // The presenter must already be set through setPresenter, since start immediately requests the
    // bound phone.
    presenter.start();
    root.findViewById(R.id.btn_submit).setOnClickListener(this::onSubmitClick);
    return root;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Stopping here cancels the countdown and pending requests, so their callbacks no longer reach
    // views that are gone.
    presenter.stop();
  }

  private void onSubmitClick(View view) {
    submitCaptcha();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    // Only the bind-mobile result matters: success reloads the phone, and anything else closes the
    // screen.
    if (requestCode == BINDING_MOBILE_REQUEST_CODE) {
      presenter.onBindResult(resultCode == FragmentActivity.RESULT_OK);
    }

  }

  @Override public void setPhoneText(CharSequence phoneText) {
    this.phoneText.setText(phoneText);
  }

  @Override public void navigateToSetup() {
    SafeBoxPwdSetupActivity.startCreatePassword(this, 0);
  }

  @Override public void showLoading(boolean show) {
    FragmentActivity activity = getActivity();
    // Skips the dialog when a callback arrives after the fragment has detached from its activity.
    if(activity!=null){
      if (show) {
        CurrentDialog.showLoadingDialog(activity, true);
      } else {
        CurrentDialog.dismissCurrent();
      }
    }
  }

  @Override public void showToast(String msg) {
    FragmentActivity activity = getActivity();

    if(activity!=null){
      ToastUtils.showText(activity, msg);
    }
  }

  private static final int BINDING_MOBILE_REQUEST_CODE = 100;

  @Override public void startBindMobile() {
    BindMobileActivity.startFromFragment(this, BINDING_MOBILE_REQUEST_CODE);
  }

  @Override public void finish() {
    Activity activity = getActivity();
    // Skips an activity that is already finishing, so finish can be called more than once without
    // effect.
    if(activity != null && !activity.isFinishing()){
      activity.finish();
    }
  }

  public final void submitCaptcha() {
    presenter.submitCaptcha(captchaEdit.getText().toString());
  }



  /**
   * Must be called before onCreateView, which uses the presenter at once.
   */
  public void setPresenter(SmsVerifyPresenter2 presenter) {
    this.presenter = presenter;

  }

  @Override public void setContentVisible(boolean contentVisible) {
    this.contentView.setVisibility(contentVisible?View.VISIBLE:View.GONE);
  }

  @Override public void showCountdown(int seconds) {
    sendButton.setText(getString(R.string.safe_box_captcha_remain_seconds, seconds));
  }

  /**
   * Disabling leaves the text alone so the countdown label stays visible. Enabling restores the
   * send label.
   */
  @Override public void setSendEnabled(boolean enable) {
    if(enable){
      sendButton.setEnabled(true);
      sendButton.setText(R.string.safe_box_send_captcha);
    }else{
      sendButton.setEnabled(false);
    }

  }


}
