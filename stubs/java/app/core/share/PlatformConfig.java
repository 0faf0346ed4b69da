// Stand-in for the share SDK's platform config: the SDK can't be had; it only holds the app id.
package app.core.share;

public class PlatformConfig {
    public final String appId;

    public PlatformConfig(String appId) {
        this.appId = appId;
    }
}
