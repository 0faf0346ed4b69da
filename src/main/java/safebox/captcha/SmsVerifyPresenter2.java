/*
 * Lists the user actions the captcha screen forwards, plus Lifecycle start and stop.
 */
package safebox.captcha;

import app.mvp.status.Lifecycle;

public interface SmsVerifyPresenter2 extends Lifecycle {

  void submitCaptcha(String captcha);

  void onBindResult(boolean resultOK);

  void sendCaptcha();
}
