package lib.account.sdk.ui.framework.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

/**
 * The account screen's view factory: it is set on the screen's LayoutInflater and hands each view
 * to the factory that was there before, so views are made as they would be without it.
 */
public class LayoutFactory implements LayoutInflater.Factory {

    public final LayoutInflater.Factory previous;

    public LayoutFactory(LayoutInflater.Factory previous) {
        this.previous = previous;
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        if (previous != null) {
            return previous.onCreateView(name, context, attrs);
        }
        return null;
    }
}
