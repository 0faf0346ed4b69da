package cloud.cyvizo.api;

import cloud.cyvizo.model.AuthenticationInfo;
import cloud.cyvizo.model.IntervalResponse;
import cloud.cyvizo.model.PassCheckResponse;
import app.common.network.BooleanResponse;
import app.common.network.NetResponse;

import d.j.c.r.m.p.b.p.e_2;
import d.j.c.r.m.p.b.p.g_2;
import d.j.c.r.m.p.b.p.h_2;
import d.j.c.r.m.p.b.p.q;

import rx.Observable;

/**
 * Password and verification values go out exactly as callers pass them; SafeBoxManager applies no
 * hashing or checks first.
 */
public interface AuthorityApi {

    @h_2("Authority.openSafeBox")
    Observable<BooleanResponse> openSafeBox();

    @q("Authority.sendVerificationToMobile")
    Observable<IntervalResponse> sendVerificationToMobile();

    @g_2
    @q("Authority.resetPass")
    Observable<BooleanResponse> resetPass(@e_2("pass") String pass);

    @h_2("Authority.isSetPass")
    Observable<BooleanResponse> isSetPass();

    @g_2
    @q("Authority.checkPass")
    Observable<PassCheckResponse> checkPass(@e_2("pass") String oldPass);

    /**
     * changePass sends old and new values in one call. SafeBoxManager.changePassword hands it back
     * as an Observable for the caller to subscribe to.
     */
    @g_2
    @q("Authority.changePass")
    Observable<BooleanResponse> changePass(@e_2("old_pass") String oldPwd,
                                           @e_2("new_pass") String newPwd);

    @h_2("Authority.getAuthentication")
    Observable<AuthenticationInfo> getAuthentication();

    @g_2
    @q("Authority.setPass")
    Observable<BooleanResponse> setPass(@e_2("pass") String newPassword);

    @g_2
    @q("Authority.checkVerification")
    Observable<BooleanResponse> checkVerification(@e_2("veri") String code);

    @q("SFile.saveSafeKey")
    Observable<NetResponse> saveSafeKey();

    @h_2("Authority.checkSafeBoxOpen")
    Observable<BooleanResponse> checkSafeBoxOpen();
}
