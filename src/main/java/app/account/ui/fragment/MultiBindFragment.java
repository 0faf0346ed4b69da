/*
 * Shows a prompt step in mobile binding: prompt text, a protocol checkbox, a continue button and a
 * help button, exposed to the presenter through NavigationActions. createView keeps the incoming
 * Bundle in arguments and runs initViews only on first inflation. Later calls detach and return
 * the cached view. The presenter sets the prompt text, reads the checkbox state and supplies the
 * continue callback. The help button opens a web page on its own, without the presenter.
 */
package app.account.ui.fragment;

import sdk.account.core.ui.base.util.ResourceUtils;

import d.k.a.f.q.presenter.Action10;


import com.qihoo.cloudisk.R;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import app.res2.StringIds;
import com.qihoo360.accounts.ui.base.BasePage;
import app.account.strings.PresenterBinding;
import lib.accounts.ui.base.core.view.NavigationActions;
import sdk.account.core.ui.base.util.WebArgs;
import accounts.ui.header.SpecialHeaderBar;

import com.qihoo360.accounts.ui.base.p.MultiBindPresenter;

@PresenterBinding(MultiBindPresenter.class)
public class MultiBindFragment extends BasePage implements NavigationActions {
    public View rootView;
    public Bundle arguments;

    public TextView promptView;
    public CheckBox protocolCheckbox;
    public Button continueButton;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assigned before initViews runs, because initViews hands arguments to the header helper.
        arguments = savedInstanceState;
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.view_fragment_multi_bind, container, false);
            initViews();
        } else {
            ViewParent parent = rootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void setContinueCallback(final Action10 callback) {
        // A null callback leaves the button clickable but with no effect.
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.call();
                }
            }
        });
    }

    @Override
    public void setPromptText(String text) {
        promptView.setText(text);
    }

    @Override
    public boolean isProtocolChecked() {
        // Returns the raw checkbox state. Acting on an unchecked box is left to the presenter.
        return protocolCheckbox.isChecked();
    }

    public final void initViews() {
        // SpecialHeaderBar picks the title using the page-title key in arguments, with the
        // bind-phone string resource as the default.
        SpecialHeaderBar titleHelper = new SpecialHeaderBar(this, rootView, arguments);
        titleHelper.showTitle(arguments,
                "qihoo_account_bind_mobile_page_title",
                StringIds.qihoo_accounts_bind_phone_title);

        promptView = (TextView) rootView.findViewById(R.id.prompt_content_view);

        protocolCheckbox = (CheckBox) rootView.findViewById(R.id.protocol_checkbox);

        continueButton = (Button) rootView.findViewById(R.id.continue_btn);

        View questionBtn = rootView.findViewById(R.id.question_btn);
        // Each click builds a WebArgs Bundle from the localized help title and the fixed help
        // address, then navigates to the web view route.
        questionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = ResourceUtils.getString(activity,
                        StringIds.qihoo_accounts_multi_bind_web_title);
                String url = "https://accounts.example/findpwdwap/customerhelper?client=app";
                Bundle args = WebArgs.create(title, url);
                navigate("qihoo_account_web_view", args);
            }
        });
    }
}
