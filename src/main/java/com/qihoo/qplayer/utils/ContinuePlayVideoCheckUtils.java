/*
 * Limits retries after network jitter. A call outside the current window opens a new 16-second
 * window and returns true, and calls inside it count up. The fourth call in one window returns
 * false and resets the state, so the next call opens a fresh window.
 */
package com.qihoo.qplayer.utils;

public class ContinuePlayVideoCheckUtils {

    private static final int WATCH_TIME = 16000;
    private static final int MAX_JITTER_TIMES = 3;
    private static long currentWatchTime = 0 ;
    private static int jitterTimes = 0;

    public static boolean continuePlayForNetworkJitter(){
        long currentTime = System.currentTimeMillis();
        if(currentTime < currentWatchTime) {
            if(++jitterTimes > MAX_JITTER_TIMES) {
                jitterTimes = 0;
                currentWatchTime = 0;
                return false;
            }
        }else{
            currentWatchTime = currentTime + WATCH_TIME;
            jitterTimes = 1;
        }
        return true;
    }

}
