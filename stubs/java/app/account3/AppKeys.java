// Stand-in for the account SDK's app keys: the secret is not in the tree and stays empty.
package app.account3;

public final class AppKeys {
    public static final String secret = "";

    private AppKeys() {
    }
}
