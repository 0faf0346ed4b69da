// Stand-in for the account SDK's login options builder (SDK core missing from the tree): collects the options LoginActivity passes into the Bundle the SDK screens read.
package app.account.api.entry.options.builder;

import android.os.Bundle;

public class LoginOptionsBuilder {

    public final Bundle bundle = new Bundle();

    public LoginOptionsBuilder setLoginFlags(int flags) {
        bundle.putInt("add_type", flags);
        return this;
    }

    public LoginOptionsBuilder setClientType(String clientType) {
        bundle.putString("client_type", clientType);
        return this;
    }

    public LoginOptionsBuilder setAgreementUrls(String licenseUrl, String privacyUrl) {
        bundle.putString("license_url", licenseUrl);
        bundle.putString("privacy_url", privacyUrl);
        return this;
    }

    public LoginOptionsBuilder setOreoCompat(boolean oreoCompat) {
        bundle.putBoolean("oreo_compat", oreoCompat);
        return this;
    }

    public Bundle build() {
        return new Bundle(bundle);
    }
}
