/*
 * Base for login panels: it takes the host page's activity as context and caches the subclass's
 * layout key.
 */
package app.account.ui.fragment;

import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.qihoo360.accounts.ui.base.BasePage;

public abstract class BaseLoginView extends RelativeLayout {

    public BasePage host;

    public String key;

    public BaseLoginView(BasePage host, Bundle args) {
        super(host.getActivity());
        this.host = host;
        // Called from the constructor, before any subclass fields are set.
        this.key = getLayoutKey();
    }

    public abstract String getLayoutKey();

    public String getKey() {
        return key;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Consumes all touches so none reach the views beneath.
        return true;
    }
}
