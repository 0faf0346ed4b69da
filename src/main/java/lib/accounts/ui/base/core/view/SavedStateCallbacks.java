/*
 * Saves a view's state into a Bundle and restores it from one later.
 */
package lib.accounts.ui.base.core.view;

import android.os.Bundle;

public interface SavedStateCallbacks {
    void restoreState(Bundle bundle);

    void saveState(Bundle bundle);
}
