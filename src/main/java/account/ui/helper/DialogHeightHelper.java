package account.ui.helper;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo360.accounts.ui.base.BasePage;

/**
 * A verification panel shown over half the screen takes the height of the account panel
 * (540dp, as AddAccountActivity lays it out); full-page ones keep their own layout.
 */
public final class DialogHeightHelper {

    private static final float PANEL_HEIGHT_DP = 540.0F;

    private DialogHeightHelper() {
    }

    public static void applyDefaultHeight(Activity activity, BasePage page, View panel) {
        if (page.isFullPage()) {
            return;
        }
        ViewGroup.LayoutParams params = panel.getLayoutParams();
        if (params != null) {
            params.height = DensityUtils.dpToPx(activity, PANEL_HEIGHT_DP);
            panel.setLayoutParams(params);
        }
    }
}
