/*
 * Adds a large title and subtitle block on top of the base header and, for full-page bundles,
 * inflates an extra title area from a ViewStub. Titles come from a bundle key, with a string
 * resource as fallback. They are written either to the full-page title or to the special title,
 * while the base title is cleared or given the same text. When the page is not full-page, subtitle
 * calls switch the block between a short 75dp layout with a blank spacer and a tall 85dp layout
 * that shows the subtitle. fullPage together with a non-null fullTitle decides which views receive
 * text.
 */
package accounts.ui.header;

import sdk.account.core.ui.base.util.ResourceUtils;

import com.qihoo.cloudisk.R;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.accounts.ui.base.BasePage;
import account.ui.helper.DensityUtils;

public class SpecialHeaderBar extends HeaderBar {
    public Context context;
    public LinearLayout titleLayout;
    public TextView specialTitle;
    public TextView specialSubTitle;
    public View blankView;
    public View fullTitleStub;
    public boolean fullPage;
    public TextView fullTitle;
    public TextView fullSubTitle;

    /**
     * super runs first, so the base buttons are wired before this. Unlike the base constructor,
     * this one reads the bundle without a null check.
     */
    public SpecialHeaderBar(BasePage host, View rootView, Bundle bundle) {
        super(host, rootView, bundle);
        context = rootView.getContext();
        titleLayout = (LinearLayout) rootView.findViewById(R.id.special_title_layout);
        specialTitle = (TextView) rootView.findViewById(R.id.qihoo_accounts_special_title);
        specialSubTitle = (TextView) rootView.findViewById(R.id.qihoo_accounts_special_sub_title);
        blankView = rootView.findViewById(R.id.blank_raw);
        // A missing flag reads as false, which keeps the normal title block.
        if (bundle.getBoolean("qihoo_account_is_full_page")) { //顶栏全屏
            ViewStub titleStub = (ViewStub) rootView.findViewById(R.id.qihoo_accounts_special_full_title_view_stub);
            // With no stub found, fullPage stays false and every title goes to the normal block.
            if (titleStub == null) {
                return;
            }
            titleStub.inflate();
            // fullPage is set only after the inflate succeeds, so the full-page branches below
            // always have inflated views to work on.
            fullPage = true;
            ImageView fullTitleLogo = (ImageView) rootView.findViewById(R.id.qihoo_accounts_title_logo);
            fullTitle = (TextView) rootView.findViewById(R.id.qihoo_accounts_full_title);
            fullSubTitle = (TextView) rootView.findViewById(R.id.qihoo_accounts_full_sub_title);
            fullTitleStub = titleStub;
        }
    }

    public void onBundle(Bundle bundle) {

    }

    /**
     * The bundle value wins even when it is an empty string, because only null falls back to the
     * resource; the base title is cleared in both branches.
     */
    public void showTitle(Bundle bundle, String key, int nameStringId) {
        if (bundle == null) {
            return;
        }
        String title = bundle.getString(key);
        if (title == null) {
            title = ResourceUtils.getString(context, nameStringId);
        }

        if (fullPage && fullTitle != null) {
            specialTitle.setText("");
            fullTitle.setText(title);
            setTitle("");
        } else {
            specialTitle.setText(title);
            setTitle("");
        }
    }

    /**
     * Unlike showTitle, the full-page branch needs notLogTitle true, and the other branch copies
     * the title into the base title as well; any exception is printed and the views keep their
     * previous text.
     */
    public void showTitleWithFallback(Bundle bundle, String key, int nameStringId, boolean notLogTitle) {
        if (bundle == null) {
            return;
        }
        try {
            String title = bundle.getString(key);
            if (title == null) {
                title = ResourceUtils.getString(context, nameStringId);
            }
            if (fullPage && fullTitle != null && notLogTitle) {
                specialTitle.setText("");
                fullTitle.setText(title);
                setTitle("");
            } else {
                specialTitle.setText(title);
                setTitle(title);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads back from the same view the title setters choose, using the same fullPage and
     * fullTitle test.
     */
    public String getTitleText() {
        if (fullPage && fullTitle != null) {
            return fullTitle.getText().toString();
        }
        return specialTitle.getText().toString();
    }

    /**
     * Does nothing when the constructor never stored a full-page stub.
     */
    public void hideFullTitle() {
        if (fullTitleStub != null) {
            View fullTitle = fullTitleStub.findViewById(R.id.qihoo_accounts_special_full_title_view_stub);
            fullTitle.setVisibility(View.GONE);
        }
    }

    public final void useShortTitleLayout() {
        blankView.setVisibility(View.VISIBLE);
        specialSubTitle.setVisibility(View.GONE);
        // Changes the existing layout params' height in place; dp2px converts 75dp to pixels for
        // the current screen.
        titleLayout.getLayoutParams().height = DensityUtils.dp2px(context, 75.0F);
    }

    public final void useTallTitleLayout() {
        blankView.setVisibility(View.GONE);
        specialSubTitle.setVisibility(View.VISIBLE);
        titleLayout.getLayoutParams().height = DensityUtils.dp2px(context, 85.0F);
    }

    /**
     * In full-page mode an empty subtitle leaves fullSubTitle as it was; otherwise an empty
     * subtitle picks the short layout.
     */
    public void showSubTitleFromBundle(Bundle bundle, String key) {
        if (bundle == null) {
            return;
        }
        String subTitle = bundle.getString(key);
        if (fullPage && fullSubTitle != null) {
            if (!TextUtils.isEmpty(subTitle)) {
                fullSubTitle.setVisibility(View.VISIBLE);
                fullSubTitle.setText(subTitle);
            }
        } else {
            if (TextUtils.isEmpty(subTitle)) {
                useShortTitleLayout();
            } else {
                useTallTitleLayout();
                specialSubTitle.setText(subTitle);
            }
        }
    }

    /**
     * Same routing as showSubTitleFromBundle, but the text is passed in directly and the bundle is
     * only checked for null.
     */
    public void showSubTitle(Bundle bundle, String desc) {
        if (bundle == null) {
            return;
        }
        if (fullPage && fullSubTitle != null) {
            if (!TextUtils.isEmpty(desc)) {
                fullSubTitle.setVisibility(View.VISIBLE);
                fullSubTitle.setText(desc);
            }
        } else {
            if (TextUtils.isEmpty(desc)) {
                useShortTitleLayout();
            } else {
                useTallTitleLayout();
                specialSubTitle.setText(desc);
            }
        }
    }
}
