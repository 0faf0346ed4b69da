package app.member.api;

import app.member.depart.DataResponse;
import app.member.depart.DepartListResponse;
import app.member.depart.InviteInfo;
import app.member.depart.ResultResponse;
import app.member.depart.UserListResponse;
import app.net.api.DefaultApiClient;
import app.net.api.ResultCallback;
import app.net.api.RxUtils;
import app.cloud.disk.sdk.net.request.RequestInterceptor;
import app.department.model.DepartmentTree;

/**
 * Single shared client, created lazily on the first getInstance call.
 */
public class MemberApi extends DefaultApiClient {
    public static MemberApi instance;
    public MemberService service;

    public MemberApi() {
        // Every service call uses this base URL and passes through the request interceptor.
        initRetrofit("https://api.netdisk.example/", new RequestInterceptor());
        this.service = createService(MemberService.class);
    }

    public static MemberApi getInstance() {
        if (instance == null) {
            instance = new MemberApi();
        }
        return instance;
    }

    public void deleteUsers(ResultCallback<DataResponse> resultCallback, String str, String str2, String str3) {
        // Results and errors reach the caller only through resultCallback.
        RxUtils.subscribeWithCallback(service.deleteUsers(str, str2, str3), resultCallback);
    }

    public void inviteUser(ResultCallback<InviteInfo> resultCallback, String str, String str2, String str3) {
        RxUtils.subscribeWithCallback(service.inviteUser(str, str2, str3), resultCallback);
    }

    public void getDepartTree(ResultCallback<DepartListResponse> resultCallback, String str, String str2) {
        // Requests departments with is_user set to 0.
        RxUtils.subscribeWithCallback(service.getDepartTree(str, str2, 0), resultCallback);
    }

    public void getAllDepartments(ResultCallback<DepartmentTree> resultCallback) {
        // Same server method as getDepartTree but with is_user set to 1 and no qid or eid.
        RxUtils.subscribeWithCallback(service.getAllDepartments(1), resultCallback);
    }

    public void getInviteUrl(ResultCallback<InviteInfo> resultCallback, String str, String str2, String str3) {
        RxUtils.subscribeWithCallback(service.getInviteUrl(str, str2, str3), resultCallback);
    }

    /**
     * Unlike the other calls, the callback comes last here.
     */
    public void getUsersList(String str, String str2, String str3, String str4, String str5, ResultCallback<UserListResponse> resultCallback) {
        RxUtils.subscribeWithCallback(service.getUsersList(str, str2, str3, str4, str5), resultCallback);
    }

    public void modifyUser(ResultCallback<ResultResponse> resultCallback, String str, String str2, String str3) {
        RxUtils.subscribeWithCallback(service.modifyUser(str, str2, str3), resultCallback);
    }
}
