/*
 * Declares the safe box authority endpoints as a Retrofit interface. SafeBoxManager builds a proxy
 * for it and resolves each relative path against its base URL. Each call returns an RxJava
 * Observable whose body is parsed by the Gson converter set up there. Methods marked
 * FormUrlEncoded send their arguments as form fields; the rest carry no parameters.
 */
package cloud.cyvizo.api;

import cloud.cyvizo.model.AuthenticationInfo;
import cloud.cyvizo.model.IntervalResponse;
import cloud.cyvizo.model.PassCheckResponse;
import app.common.network.BooleanResponse;
import app.common.network.NetResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

import rx.Observable;

public interface AuthorityApi {

    @GET("Authority.openSafeBox")
    Observable<BooleanResponse> openSafeBox();

    @POST("Authority.sendVerificationToMobile")
    Observable<IntervalResponse> sendVerificationToMobile();

    @FormUrlEncoded
    @POST("Authority.resetPass")
    Observable<BooleanResponse> resetPass(@Field("pass") String pass);

    @GET("Authority.isSetPass")
    Observable<BooleanResponse> isSetPass();

    @FormUrlEncoded
    @POST("Authority.checkPass")
    Observable<PassCheckResponse> checkPass(@Field("pass") String oldPass);

    @FormUrlEncoded
    @POST("Authority.changePass")
    Observable<BooleanResponse> changePass(@Field("old_pass") String oldPwd,
                                           @Field("new_pass") String newPwd);

    @GET("Authority.getAuthentication")
    Observable<AuthenticationInfo> getAuthentication();

    @FormUrlEncoded
    @POST("Authority.setPass")
    Observable<BooleanResponse> setPass(@Field("pass") String newPassword);

    @FormUrlEncoded
    @POST("Authority.checkVerification")
    Observable<BooleanResponse> checkVerification(@Field("veri") String code);

    @POST("SFile.saveSafeKey")
    Observable<NetResponse> saveSafeKey();

    @GET("Authority.checkSafeBoxOpen")
    Observable<BooleanResponse> checkSafeBoxOpen();
}
