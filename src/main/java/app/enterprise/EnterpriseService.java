/*
 * Declares the Retrofit calls for enterprise data. Each one is a form-encoded POST to intf.php,
 * with the operation picked by the method query parameter and the result returned as an rx
 * Observable.
 */
package app.enterprise;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import app.common.network.BooleanResponse;
import app.common.network.NetResponse;
import enterprise.EnterpriseSummary;

import rx.Observable;

public interface EnterpriseService {
    @FormUrlEncoded
    @POST("intf.php?method=Enterprise.modify")
    Observable<BooleanResponse> modifyEnterprise(@Field("qid") String version, @Field("data") String data);

    @FormUrlEncoded
    @POST("intf.php?method=Enterprise.getListByUser")
    Observable<EnterpriseSummary> getEnterpriseList(@Field("qid") String version, @Field("eid") String eid);

    @FormUrlEncoded
    @POST("intf.php?method=Enterprise.getCaptcha")
    Observable<NetResponse> getCaptcha(@Field("qid") String qid, @Field("zone") String zone, @Field("phone") String phone);
}
