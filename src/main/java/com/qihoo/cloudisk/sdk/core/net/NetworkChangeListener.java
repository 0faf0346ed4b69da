/*
 * A callback that receives a Context and a string naming the new network type.
 */
package com.qihoo.cloudisk.sdk.core.net;

import android.content.Context;

/**
 * Callback for network changes
 */
public interface NetworkChangeListener {

    public void onNetworkChanged(Context context, String networkType);

}
