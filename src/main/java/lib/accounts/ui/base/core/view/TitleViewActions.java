/*
 * Title bar contract: inflates its view, exposes its title TextView and reports its height for a
 * given Context.
 */
package lib.accounts.ui.base.core.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public interface TitleViewActions {
    int getTitleHeight(Context context);

    View createView(LayoutInflater layoutInflater);

    TextView getTitleView();
}
