/*
 * Adapts callback-based SafeBoxManager calls into single-item Observables and builds the
 * one-second resend countdown. Each server call is wrapped with Observable.create, so the request
 * starts on subscription. Success emits one value and then completes. Failure becomes a
 * BasicServerException carrying the code and message. The presenter chains sendCaptcha into
 * countdown, so each successful send starts a fresh tick sequence.
 */
package safebox.captcha;

import app.net.api.BasicServerException;
import app.net.api.ResultCallback;
import app.common.network.BooleanResponse;
import cloud.cyvizo.api.SafeBoxManager;
import cloud.cyvizo.model.AuthenticationInfo;
import cloud.cyvizo.model.IntervalResponse;

import java.util.concurrent.TimeUnit;

import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class CaptchaRemoteImpl implements CaptchaRemote {

  public final SafeBoxManager api;

  public CaptchaRemoteImpl(SafeBoxManager api) {
    this.api = api;
  }

  /**
   * Emits the server's reply, whose interval the presenter uses as the countdown length. LATEST
   * keeps only the newest unread value under backpressure.
   */
  @Override public Observable<IntervalResponse> sendCaptcha() {
    return
        Observable.create(new Action1<Emitter<IntervalResponse>>() {
          @Override public void call(final Emitter<IntervalResponse> emitter) {
            api.sendVerificationCode(new ResultCallback<IntervalResponse>() {
              @Override public void onSuccess(IntervalResponse response) {
                emitter.onNext(response);
                emitter.onCompleted();
              }

              // The failure code and message travel in the exception, so subscribers can show the
              // server text or react to specific codes.
              @Override public boolean onFailure(int i, String s) {
                emitter.onError(new BasicServerException(i, s));
                return true;
              }
            });
          }
        }, Emitter.BackpressureMode.LATEST);

  }

  // Always ticks once per second; repeatSeconds and timeUnit are not used.
  @Override public Observable<Countdown> countdown(final int seconds, int repeatSeconds, TimeUnit timeUnit) {
    // Emits seconds+1 values counting down to zero, the first one immediately: for seconds = 3,
    // the ticks 0,1,2,3 map to 3,2,1,0, and the final 0 is what re-enables sending.
    return
        Observable.interval(0, 1, TimeUnit.SECONDS)
        .take(seconds+1)
        .map(new Func1<Long, Integer>() {

          @Override public Integer call(Long aLong) {
            // Ticks start at zero, so subtracting the tick from seconds gives the remaining time.
            return seconds - aLong.intValue();
          }
        })
        .map(new Func1<Integer, Countdown>() {
          @Override public Countdown call(Integer integer) {
            return new Countdown(seconds, integer);
          }
        });

  }

  @Override public Observable<AuthenticationInfo> loadBoundPhone() {
    return
        Observable.create(new Action1<Emitter<AuthenticationInfo>>() {
          @Override public void call(final Emitter<AuthenticationInfo> emitter) {
            api.getAuthentication(new ResultCallback<AuthenticationInfo>() {
              @Override public void onSuccess(AuthenticationInfo info) {
                emitter.onNext(info);
                emitter.onCompleted();
              }

              @Override public boolean onFailure(int i, String s) {
                emitter.onError(new BasicServerException(i,s));
                return true;
              }
            });
          }
        }, Emitter.BackpressureMode.LATEST);
  }

  @Override public Observable<Boolean> verifyCaptcha(final String captcha) {
    return
        Observable.create(new Action1<Emitter<Boolean>>() {
          @Override public void call(final Emitter<Boolean> emitter) {
            api.checkVerification(captcha, new ResultCallback<BooleanResponse>() {
              @Override public void onSuccess(BooleanResponse response) {
                // Any success reply counts as a correct code, so onSuccess always emits true. A
                // wrong code arrives through onFailure.
                emitter.onNext(true);
                emitter.onCompleted();
              }

              @Override public boolean onFailure(int i, String s) {
                emitter.onError(new BasicServerException(i, s));
                return true;
              }
            });
          }
        }, Emitter.BackpressureMode.LATEST);
  }


}
