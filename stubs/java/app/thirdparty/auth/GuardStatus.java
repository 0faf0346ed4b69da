// Stand-in for the social-login SDK's platform status (the SDK can't be had): whether a platform can be offered for sign-in.
package app.thirdparty.auth;

public class GuardStatus {
    private final boolean available;

    public GuardStatus(boolean available) {
        this.available = available;
    }

    public boolean isAvailable() {
        return available;
    }
}
