// Stand-in for the push SDK client: the SDK can't be had; init registers nothing.
package sdk.log.push;

import android.content.Context;

public final class PushClient {
    private PushClient() {
    }

    public static void init(Context context, String appKey) {
    }
}
