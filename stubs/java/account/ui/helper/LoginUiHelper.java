// Stand-in for the account SDK core's request-parameter interceptor (sign-in service; missing from the tree): keeps the caller's custom request parameters; the plain request layer of this build sends none of them.
package account.ui.helper;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class LoginUiHelper {

    /** The custom parameters the account screen was opened with (key -> value). */
    public static final Map<String, String> customParams = new HashMap<>();

    private LoginUiHelper() {
    }

    public static void installParamsInterceptor(Bundle params) {
        customParams.clear();
        if (params == null) {
            return;
        }
        for (String key : params.keySet()) {
            Object value = params.get(key);
            if (value != null) {
                customParams.put(key, String.valueOf(value));
            }
        }
    }
}
