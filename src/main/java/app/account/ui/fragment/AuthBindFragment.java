/*
 * Shows a loading placeholder page and, once the presenter supplies a click listener, turns the
 * login type name saved in the bundle into a login type object and hands its key and handler to
 * that listener. createView has to run before setAuthClickListener, because it is the only place
 * loginType is set. A type the registry cannot create ends the activity with a cancelled result.
 */
package app.account.ui.fragment;

import com.qihoo.cloudisk.R;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.qihoo360.accounts.ui.base.BasePage;
import app.account.strings.PresenterBinding;
import lib.accounts.ui.base.core.view.AuthClickBroker;
import login.type.LoginType;
import login.type.LoginTypeRegistry;
import com.qihoo360.accounts.ui.base.p.AuthBindPresenter;

@PresenterBinding(AuthBindPresenter.class)
public class AuthBindFragment extends BasePage implements AuthClickBroker {

    public String loginType;

    public View rootView;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and then reused. On later calls it is first detached from its
        // old parent, because Android will not add a view that already has one.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.view_fragment_loading_empty, container, false);
        } else {
            ViewParent parent = rootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(rootView);
            }
        }
        loginType = savedInstanceState.getString("qihoo_accounts_auth_login_type", "");
        return rootView;
    }

    @Override
    public void setAuthClickListener(final AuthClickBroker.AuthClickListener listener) {
        LoginType lt = LoginTypeRegistry.getInstance().createLoginType(loginType);
        if (lt != null) {
            listener.onAuthClick(lt.getKey(), lt.getLoginHandler());
        } else {
            // cannot handle this login type
            activity.finishWithResultCode(Activity.RESULT_CANCELED, null);
        }
    }
}
