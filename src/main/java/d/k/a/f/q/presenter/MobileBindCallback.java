/*
 * Extends Serializable so an instance can be stored in a Bundle; QrLoginPresenter reads it back
 * with getSerializable.
 */
package d.k.a.f.q.presenter;

import app.net.model.TokenInfo;

import com.qihoo360.accounts.ui.base.AppViewActivity;

import java.io.Serializable;

public interface MobileBindCallback extends Serializable {
    void onBind(AppViewActivity activity, TokenInfo info);
}
