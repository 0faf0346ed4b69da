package app.account.ui.fragment;

import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import app.account.strings.BaseFragment;

public abstract class BaseLoginView extends RelativeLayout {

    public BaseFragment host;

    public String key;

    public BaseLoginView(BaseFragment host, Bundle args) {
        super(host.getHostActivity());
        this.host = host;
        // getLayoutKey runs here, before subclass fields are set.
        this.key = getLayoutKey();
    }

    public abstract String getLayoutKey();

    public String getKey() {
        return key;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return true;
    }
}
