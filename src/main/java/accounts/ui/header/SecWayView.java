/*
 * One inflated row with an icon, a title and a subtitle; bind fills them and makes the whole row
 * clickable. The view is inflated without attaching to the parent, so the caller adds
 * getRootView() itself.
 */
package accounts.ui.header;

import sdk.account.core.ui.base.util.ResourceUtils;

import d.k.a.f.q.presenter.Action10;


import com.qihoo.cloudisk.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;


public class SecWayView {

    /**
     * Inflation happens here, so every view field is set once construction ends.
     */
    public SecWayView(Context context, ViewGroup parent) {
        inflateView(context, parent);
    }

    public ImageView iconImage;
    public TextView titleText;
    public TextView subtitleText;
    public View rootView;

    public View getRootView() {
        return rootView;
    }

    public final void inflateView(Context context, ViewGroup parent) {
        rootView = LayoutInflater.from(context).inflate(R.layout.sec_way_view, parent, false);
        iconImage = rootView.findViewById(R.id.qihoo_accounts_sec_way_label);
        titleText = rootView.findViewById(R.id.qihoo_accounts_sec_way_title);
        subtitleText = rootView.findViewById(R.id.qihoo_accounts_sec_way_subtitle);
    }

    /**
     * Passing -1 as iconResId keeps the current icon; other values are mapped through
     * ResourceUtils.getIconResId before being set as the background. A null listener makes taps do
     * nothing.
     */
    public void bind(int iconResId, String title, String subtitle, final Action10 listener) {
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.call();
                }
            }
        });
        if (iconResId != -1) {
            int resId = ResourceUtils.getIconResId(rootView.getContext(), iconResId);
            iconImage.setBackgroundResource(resId);
        }
        titleText.setText(title);
        subtitleText.setText(subtitle);
    }
}
