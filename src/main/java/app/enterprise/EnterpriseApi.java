/*
 * Builds a Retrofit-backed client for the enterprise endpoints. Each public method passes the
 * service's Observable to RxUtils.subscribeWithCallback, which delivers the outcome to the given
 * callback. Requests go through a RequestInterceptor built on EnterpriseParamsInterceptor, which
 * takes qid, eid and cookie values from the AccountManager singleton.
 */
package app.enterprise;

import app.net.api.DefaultApiClient;
import app.net.api.ResultCallback;
import app.net.api.RxUtils;
import app.cloud.disk.sdk.net.request.RequestInterceptor;
import app.common.network.BooleanResponse;
import app.common.network.NetResponse;
import enterprise.EnterpriseSummary;

public class EnterpriseApi extends DefaultApiClient {
    public EnterpriseService service;
    public RequestInterceptor httpConfig;

    public EnterpriseApi() {
        // httpConfig is assigned inside the argument, so the field keeps the same interceptor that
        // initRetrofit receives.
        this.initRetrofit("https://api.cloud.example/", httpConfig = new RequestInterceptor(new EnterpriseParamsInterceptor()));
        service = createProxy(EnterpriseService.class);
    }

    public static EnterpriseApi getInstance() {
        return EnterpriseApi.EnterpriseApiHolder.INSTANCE;
    }

    public void modifyEnterprise(String qid, String data, ResultCallback<BooleanResponse> callback) {
        RxUtils.subscribeWithCallback(service.modifyEnterprise(qid, data), callback);
    }

    /**
     * The argument named version is sent as the eid form field.
     */
    public void getEnterpriseList(String qid, String version, ResultCallback<EnterpriseSummary> callback) {
        RxUtils.subscribeWithCallback(service.getEnterpriseList(qid, version), callback);
    }

    public void getCaptcha(String qid, String zone, String phone, ResultCallback<NetResponse> callback) {
        RxUtils.subscribeWithCallback(service.getCaptcha(qid, zone, phone), callback);
    }

    public static class EnterpriseApiHolder {
        public static EnterpriseApi INSTANCE = new EnterpriseApi();
    }
}
