/*
 * Member row with an extra info label. The name is capped to the screen width minus the info
 * label's width and 75dp. The info width is read on the first layout pass that reports a non-zero
 * value and is kept in a static field, so every later row of this type reuses it.
 */
package com.qihoo.cloudisk.function.member.list.holder;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.qihoo.cloudisk.App;
import com.qihoo.cloudisk.R;

import app.core2.DisplayUtils;

public class MemberAddManageMemHolderUnAccpted extends BaseMemberItemHolder {
    private static int infoWidth;

    public MemberAddManageMemHolderUnAccpted(View itemView) {
        super(itemView);
        final TextView tvName = (TextView) getView(R.id.tv_name);
        final TextView tvInfo = (TextView) getView(R.id.tv_info);
        tvInfo.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // measure the info label once, then limit the name width to the remaining space
                if (infoWidth == 0) {
                    infoWidth = tvInfo.getWidth();
                }
                if (infoWidth != 0) {
                    int maxWidth = DisplayUtils.getScreenWidth(App.getInstance());
                    int nameWidth = maxWidth - infoWidth - DisplayUtils.dip2px(App.getInstance(), (10+35+30));
                    // The listener is never removed and runs on every layout pass. Setting the
                    // width only when it changes keeps the callback from requesting another layout
                    // each time.
                    if (tvName.getMaxWidth() != nameWidth) {
                        tvName.setMaxWidth(nameWidth);
                    }
                }
            }
        });
    }
}
