package sdk.account.base.common.util;

import com.qihoo.cloudisk.accountlib.util.Md5Util;

/**
 * The account requests send a password as the MD5 hex of its text.
 */
public class PasswordHasher {

    public static String hash(String password) {
        return password == null ? null : Md5Util.md5(password);
    }
}
