/*
 * Dismiss callback that ignores the window it is given and does nothing when the popup closes.
 */
package app.localbook;

import android.widget.PopupWindow;

class DismissListener implements PopupWindow.OnDismissListener {

    DismissListener(ChapterBookmarkWindow window) {
    }

    @Override
    public void onDismiss() {
    }
}
