/*
 * Drives the captcha screen: start loads the masked bound phone, sendCaptcha requests a code and
 * then runs the resend countdown, and submitCaptcha verifies the entered code before opening
 * password setup. Each request is built from the CaptchaRemote Observables and toggles the view's
 * loading dialog and send button around its lifetime. Every request is added to one
 * CompositeSubscription, which stop clears so running requests and countdowns end with the view. A
 * failed phone load with the no-phone code sends the user to bind a phone, and the bind result
 * either re-runs the load or closes the screen.
 */
package safebox.captcha;

import app.net.api.BasicServerException;
import app.net.api.ServerResponseException;
import cloud.cyvizo.model.AuthenticationInfo;
import cloud.cyvizo.model.IntervalResponse;
import app.common.util.StringUtil2;

import com.qihoo.cloudisk.R;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

public class SmsVerifyPresenterImpl implements SmsVerifyPresenter2 {


  public final SmsVerifyView view;
  public final CaptchaRemote repository;
  public CompositeSubscription subscriptions;


  public SmsVerifyPresenterImpl(SmsVerifyView view, CaptchaRemote repository) {
    this.view = view;
    this.repository = repository;
    this.subscriptions = new CompositeSubscription();
  }

  /**
   * doOnSubscribe disables the send button before the request goes out, so further taps are
   * blocked until the countdown ends or an error occurs.
   */
  @Override public void sendCaptcha() {
    Subscription subscription =
        repository.sendCaptcha()
        .doOnSubscribe(new Action0() {
          @Override public void call() {
            view.showLoading(true);
            view.setSendEnabled(false);
          }
        })
        .doOnNext(new Action1<IntervalResponse>() {
          @Override public void call(IntervalResponse response) {
            view.showLoading(false);
            view.showToast(R.string.safe_box_captcha_has_sent, 4);
          }
        })
        .flatMap(new Func1<IntervalResponse, Observable<Countdown>>() {
          @Override public Observable<Countdown> call(IntervalResponse response) {
            // The server's interval sets the countdown length; CaptchaRemoteImpl ignores the other
            // two arguments.
            return repository.countdown(response.getInterval(), 1, TimeUnit.SECONDS);
          }
        })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<Countdown>() {
          @Override public void call(Countdown countdown) {
            // Ticks can still arrive while the screen is finishing, before stop ends the
            // countdown, so ticks for a dead view are dropped.
            if(!view.isAlive()){
              return;
            }
            // Positive ticks keep the button disabled and show the remaining seconds. The final 0
            // tick re-enables it and restores the send label.
            if(countdown.getSeconds()>0){
              view.setSendEnabled(false);
              view.showCountdown(countdown.getSeconds());
            }else{
              view.setSendEnabled(true);
            }

          }
        }, new Action1<Throwable>() {
          // Any failure, including one during the countdown, hides the loading dialog and
          // re-enables sending so the user can retry.
          @Override public void call(Throwable throwable) {
            view.showLoading(false);
            view.setSendEnabled(true);
            throwable.printStackTrace();
            if (throwable instanceof BasicServerException) {
              ServerResponseException e = (BasicServerException) throwable;
              if (!StringUtil2.isEmpty(e.getErrorMessage())) {
                view.showToast(e.getErrorMessage());
              } else {
                view.showToast(R.string.net_exception, 2);
              }
            } else {
              // Errors that are not server errors are reported as a network problem.
              view.showToast(R.string.net_exception, 2);
            }
          }
        });
    subscriptions.add(subscription);
  }

  @Override public void submitCaptcha(String captcha) {
    // Empty input is rejected locally, without a request.
    if (StringUtil2.isEmpty(captcha)) {
      view.showToast(R.string.safe_box_intput_captcha_please, 3);
      return;
    }
    Subscription subscription =
        repository.verifyCaptcha(captcha)
        .doOnSubscribe(new Action0() {
          @Override public void call() {
            view.showLoading(true);
            view.setSendEnabled(false);
          }
        })
        .doOnTerminate(new Action0() {
          @Override public void call() {
            view.showLoading(false);
            view.setSendEnabled(true);
          }
        })
        .subscribe(new Action1<Boolean>() {
          @Override public void call(Boolean aBoolean) {
            view.navigateToSetup();
            view.finish();
          }
        }, new Action1<Throwable>() {
          // Only server-provided messages are shown; other failures end silently once the loading
          // dialog closes.
          @Override public void call(Throwable throwable) {
            if (throwable instanceof BasicServerException) {
              ServerResponseException serverResponseException = (BasicServerException) throwable;
              if (!StringUtil2.isEmpty(serverResponseException.getErrorMessage())) {
                view.showToast(serverResponseException.getErrorMessage());
              }
            }

          }
        });
    subscriptions.add(subscription);
  }

  /**
   * Hides the content until the phone arrives, then shows the masked number and enables sending.
   */
  public final void loadPhone() {
    Subscription subscription =
    repository.loadBoundPhone()
        .doOnSubscribe(new Action0() {
          @Override public void call() {
            view.setContentVisible(false);
            view.showLoading(true);
          }
        })
        .subscribe(new Action1<AuthenticationInfo>() {
          @Override public void call(AuthenticationInfo authenticationInfo) {
            view.setContentVisible(true);
            view.showLoading(false);
            view.setSendEnabled(true);
            view.setPhoneText(authenticationInfo.getData().getSecMobileHide());
          }
        }, new Action1<Throwable>() {
          @Override public void call(Throwable throwable) {
            view.showLoading(false);
            if (throwable instanceof BasicServerException) {
              ServerResponseException e = (BasicServerException) throwable;
              // 31100: no phone bound yet, ask the user to bind one first
              if(e.getCode() == 31100) {
                view.startBindMobile();
              }
              // When the no-phone code has no message, the bind screen opens without a network
              // toast. Other codes without a message fall back to the network message.
              if (!StringUtil2.isEmpty(e.getErrorMessage())) {
                view.showToast(e.getErrorMessage());
              } else if (e.getCode() != 31100) {
                view.showToast(R.string.net_exception, 2);
              }
            } else {
              view.showToast(R.string.net_exception, 2);
            }
          }
        });
    subscriptions.add(subscription);
  }

  /**
   * Receives the bind-mobile result: after a successful bind the phone is loaded again, and a
   * cancelled bind closes the screen.
   */
  @Override public void onBindResult(boolean resultOK) {
    if(resultOK){
      loadPhone();
    }else{
      view.finish();
    }
  }

  @Override public void start() {
    loadPhone();
  }

  @Override public void stop() {
    // Called from the fragment's onDestroyView: the countdown and any pending request end with
    // the view, and clear leaves the composite usable for the next start.
    subscriptions.clear();
  }


}
