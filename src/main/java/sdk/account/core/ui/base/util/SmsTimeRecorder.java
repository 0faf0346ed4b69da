package sdk.account.core.ui.base.util;

/**
 * When the account screens last asked for a log-in and a register SMS code (System.currentTimeMillis()).
 */
public final class SmsTimeRecorder {

    private static final SmsTimeRecorder INSTANCE = new SmsTimeRecorder();

    public long loginSmsSendTime;
    public long registerSmsSendTime;

    public static SmsTimeRecorder getInstance() {
        return INSTANCE;
    }
}
