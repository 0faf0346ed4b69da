// Stand-in for the social-login SDK's platform check (the SDK can't be had): a platform counts as available when the app registered it with the SDK (app.core.share.Guard.registerPlatform).
package app.thirdparty.auth;

import app.core.share.Guard;

public final class GuardUtils {
    private GuardUtils() {
    }

    public static GuardStatus getStatus(String platform) {
        return new GuardStatus(Guard.getInstance(null).getInfo(platform) != null);
    }
}
