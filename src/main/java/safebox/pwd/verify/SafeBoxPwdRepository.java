/*
 * Data source for password checks: hashing input, verifying the hash, and loading the account
 * image URL.
 */
package safebox.pwd.verify;

import rx.Observable;

import safebox.info.SafeBoxInfo;

public interface SafeBoxPwdRepository {

    Observable<SafeBoxInfo> verifyPassword(String pwdMD5);

    Observable<String> encodePassword(String password);

    Observable<String> getBindPhone();
}
