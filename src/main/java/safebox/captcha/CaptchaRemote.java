/*
 * Describes the captcha operations as Observables: sending a code, ticking a resend countdown,
 * loading the bound phone and checking an entered code.
 */
package safebox.captcha;

import java.util.concurrent.TimeUnit;

import rx.Observable;

import cloud.cyvizo.model.AuthenticationInfo;
import cloud.cyvizo.model.IntervalResponse;

public interface CaptchaRemote {

  Observable<IntervalResponse> sendCaptcha();

  Observable<Countdown> countdown(int interval, int repeatSeconds, TimeUnit timeUnit);

  Observable<AuthenticationInfo> loadBoundPhone();

  Observable<Boolean> verifyCaptcha(String captcha);

}
