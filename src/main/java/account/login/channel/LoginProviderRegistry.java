package account.login.channel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The third-party log-ins the other-log-in panel offers after the built-in ones: the third-party
 * types the login-type registry knows by default (qq, weixin, Sina), the same for every page.
 * Whether each one shows is then decided by the social SDK's platform check.
 */
public final class LoginProviderRegistry {

    private static final LoginProviderRegistry INSTANCE = new LoginProviderRegistry();

    private final List<String> providers = new ArrayList<>(Arrays.asList("qq", "weixin", "Sina"));

    public static LoginProviderRegistry getInstance() {
        return INSTANCE;
    }

    public ArrayList<String> getProviders(String layoutKey) {
        return new ArrayList<>(providers);
    }
}
