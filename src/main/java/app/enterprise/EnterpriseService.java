package app.enterprise;

import app.cloud.client.common.net.http.rest.annotation.FieldParam;
import app.cloud.client.common.net.http.rest.annotation.FormEncoded;
import app.cloud.client.common.net.http.rest.annotation.PostPath;
import app.common.network.BooleanResponse;
import app.common.network.NetResponse;
import enterprise.EnterpriseSummary;

import rx.Observable;

/**
 * All calls are form-encoded POSTs to intf.php, with the method named in the query string.
 */
public interface EnterpriseService {
    /**
     * The first Java parameter, named version, is sent as the "qid" field.
     */
    @FormEncoded
    @PostPath("intf.php?method=Enterprise.modify")
    Observable<BooleanResponse> modifyEnterprise(@FieldParam("qid") String version, @FieldParam("data") String data);

    /**
     * Here too version goes out as "qid", and eid goes out as "eid".
     */
    @FormEncoded
    @PostPath("intf.php?method=Enterprise.getListByUser")
    Observable<EnterpriseSummary> getEnterpriseList(@FieldParam("qid") String version, @FieldParam("eid") String eid);

    @FormEncoded
    @PostPath("intf.php?method=Enterprise.getCaptcha")
    Observable<NetResponse> getCaptcha(@FieldParam("qid") String qid, @FieldParam("zone") String zone, @FieldParam("phone") String phone);
}
