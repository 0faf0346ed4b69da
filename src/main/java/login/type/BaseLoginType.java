/*
 * Gives the cm, ct and cu login types one shared set of resources: both text getters return one
 * string id, and both icon getters return one drawable.
 */
package login.type;

import com.qihoo.cloudisk.R;

import app.res2.Drawable2;
import app.res2.StringIds;

/**
 * 基础登录类型实现
 */
public abstract class BaseLoginType implements LoginType {
    @Override
    public int getQuickLoginRes() {
        return StringIds.qihoo_accounts_umc_login;
    }

    @Override
    public int getAuthRes() {
        return StringIds.qihoo_accounts_umc_login;
    }

    @Override
    public int getPassiveIconRes() {
        return Drawable2.but_icon_umc;
    }

    @Override
    public int getIconRes() {
        return Drawable2.but_icon_umc;
    }

    /**
     * A color id, taken from R rather than app.res2 like the others.
     */
    @Override
    public int getDefaultRes() {
        return R.color.qihoo_accounts_dialog_account_color;
    }

}
