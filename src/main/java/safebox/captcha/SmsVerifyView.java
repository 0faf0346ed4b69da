/*
 * Lists the operations the presenter uses to update the captcha screen and to navigate away from
 * it.
 */
package safebox.captcha;

import app.mvp.status.PresenterContract;

public interface SmsVerifyView extends PresenterContract<SmsVerifyPresenter2>{

  void setPhoneText(CharSequence charSequence);

  void navigateToSetup();

  void showLoading(boolean show);

  void showToast(String s);

  void startBindMobile();

  void setContentVisible(boolean contentVisible);

  void showCountdown(int countdownSeconds);

  void setSendEnabled(boolean enable);

  void finish();

  /**
   * Checked before each countdown tick is applied to the screen.
   */
  boolean isAlive();
}
