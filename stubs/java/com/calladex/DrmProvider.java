// Stand-in for the DRM SDK's license provider base (the SDK is not in the tree): a provider hands the player the license of its content.
package com.calladex;

import android.content.Context;

public abstract class DrmProvider {
    /** The license bytes for the provider's content, or null when none could be had. */
    public abstract byte[] fetchLicense(Context context);
}
