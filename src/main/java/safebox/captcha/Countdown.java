/*
 * Holds the seconds remaining in the resend countdown for one tick.
 */
package safebox.captcha;

public class Countdown {
  public int seconds;

  public Countdown(int second, int countdownSeconds){
    this.seconds = countdownSeconds;
  }

  public int getSeconds() {
    return seconds;
  }
}
