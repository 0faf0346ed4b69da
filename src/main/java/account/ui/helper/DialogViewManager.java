package account.ui.helper;

import android.os.Bundle;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.qihoo360.accounts.ui.base.BasePage;

import java.util.HashMap;
import java.util.Map;

import app.account.ui.fragment.BaseLoginView;
import app.account.ui.fragment.CommonPromptDialog;
import app.account.ui.fragment.LicensePromptDialog;
import app.account.ui.fragment.OtherLoginView;

/**
 * The views an account page lays over itself (the license prompt, the other-log-in panel, the
 * common prompt): made by their key, added to the page's container filling it, and taken away
 * again by key or by view. One view per page and key is kept.
 */
public final class DialogViewManager {

    private static final DialogViewManager INSTANCE = new DialogViewManager();

    private final Map<BasePage, Map<String, BaseLoginView>> shown = new HashMap<>();

    public static DialogViewManager getInstance() {
        return INSTANCE;
    }

    public BaseLoginView createAndAddView(BasePage host, ViewGroup parent, String key, Bundle args) {
        removeView(host, key);
        BaseLoginView view;
        if ("qihoo_account_license_prompt_view".equals(key)) {
            view = new LicensePromptDialog(host, args);
        } else if ("qihoo_account_other_login_dialog_view".equals(key)) {
            view = new OtherLoginView(host, args);
        } else if ("qihoo_account_common_prompt_view".equals(key)) {
            view = new CommonPromptDialog(host, args);
        } else {
            throw new IllegalArgumentException("no account dialog view for key " + key);
        }
        parent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        Map<String, BaseLoginView> views = shown.get(host);
        if (views == null) {
            views = new HashMap<>();
            shown.put(host, views);
        }
        views.put(key, view);
        return view;
    }

    public void removeView(BasePage host, String key) {
        Map<String, BaseLoginView> views = shown.get(host);
        if (views == null) {
            return;
        }
        BaseLoginView view = views.remove(key);
        if (view != null) {
            detach(view);
        }
        if (views.isEmpty()) {
            shown.remove(host);
        }
    }

    public void removeDialog(BasePage host, BaseLoginView view) {
        removeView(host, view.getKey());
        detach(view);
    }

    private static void detach(BaseLoginView view) {
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }
}
