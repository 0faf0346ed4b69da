/*
 * Callback that hands an implementer the application context and a default string.
 */
package app.task.net;

import android.content.Context;

public interface ContextCallback {
    
    public void onInit(Context appContext, String defaultValue);
}
