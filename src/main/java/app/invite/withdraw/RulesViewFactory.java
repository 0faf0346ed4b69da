/*
 * Builds the rules view that ExpandableRulesView creates lazily. It inflates the explanation
 * layout, caps the rules text at the owner's mMaxLines and wires an expand button. A pre-draw
 * listener shows the button only while the last visible line is ellipsized. Clicking the button
 * lifts the height limit and hides it.
 */
package app.invite.withdraw;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.qihoo.cloudisk.R;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * 创建可展开/折叠的提现规则视图
 */
public final class RulesViewFactory extends Lambda<View> implements Function0<View> {
    @Override
    public final View invoke() {
        final View mRootView = LayoutInflater.from(mContext).inflate(
                R.layout.layout_invite_explanation, null);
        final View button = mRootView.findViewById(R.id.btn_expand);
        final TextView textView = (TextView) mRootView.findViewById(R.id.tvRules);
        textView.setMaxLines(mRules.mMaxLines);
        button.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                textView.setVisibility(View.VISIBLE);
                button.setVisibility(View.GONE);
                textView.setMaxHeight(Integer.MAX_VALUE);
            }
        });

        // 只有规则文本被省略时才显示展开按钮
        textView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public final boolean onPreDraw() {
                // Picks the last line that can show. With 10 lines of text and mMaxLines 6 this
                // checks line index 5; with 3 lines it checks index 2.
                final int count = Math.min(textView.getLineCount(), RulesViewFactory.this.mRules.mMaxLines);
                if (textView.getLayout().getEllipsisCount(count - 1) > 0) {
                    button.setVisibility(View.VISIBLE);
                } else {
                    button.setVisibility(View.GONE);
                }
                // Returning true lets the current frame draw. The listener stays registered, so
                // the button's visibility is worked out again before every draw.
                return true;
            }
        });
        return mRootView;
    }

    public final Context mContext;
    public final ExpandableRulesView mRules;

    public RulesViewFactory(final Context context, final ExpandableRulesView mRules) {
        // Arity 0 matches Function0.
        super(0);
        mContext = context;
        this.mRules = mRules;
    }
}
