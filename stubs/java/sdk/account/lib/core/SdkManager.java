// Stand-in for the account SDK core's initializer (sign-in service; SDK core missing from the tree): the account screens read their texts, settings and accounts from the app and the entry stand-in, so there is nothing to set up.
package sdk.account.lib.core;

public final class SdkManager {

    private static final SdkManager INSTANCE = new SdkManager();

    private SdkManager() {
    }

    public static SdkManager getInstance() {
        return INSTANCE;
    }

    public void init() {
    }
}
