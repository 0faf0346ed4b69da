/*
 * Talks to the member and department endpoints over Retrofit through a single shared client. The
 * constructor hands a base URL and a RequestInterceptor to the inherited setup, then builds a
 * MemberService from it. Each public method takes a request Observable from the service and passes
 * it, together with the caller's callback, to RxUtils.subscribeWithCallback.
 */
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

public class MemberApi extends DefaultApiClient {
    public static MemberApi instance;
    public MemberService service;

    public MemberApi() {
        // initRetrofit must run before createService, since the service is built from the client
        // it configures.
        initRetrofit("https://api.netdisk.example/", new RequestInterceptor());
        this.service = createService(MemberService.class);
    }

    public static MemberApi getInstance() {
        // The instance is created on the first call and the same one is returned after that.
        if (instance == null) {
            instance = new MemberApi();
        }
        return instance;
    }

    public void deleteUsers(ResultCallback<DataResponse> resultCallback, String qid, String eid, String deletedQids) {
        RxUtils.subscribeWithCallback(service.deleteUsers(qid, eid, deletedQids), resultCallback);
    }

    public void inviteUser(ResultCallback<InviteInfo> resultCallback, String qid, String eid, String inviteInfo) {
        RxUtils.subscribeWithCallback(service.inviteUser(qid, eid, inviteInfo), resultCallback);
    }

    public void getDepartTree(ResultCallback<DepartListResponse> resultCallback, String qid, String eid) {
        // Sends is_user 0 together with qid and eid. getAllDepartments hits the same endpoint with
        // is_user 1 and no ids.
        RxUtils.subscribeWithCallback(service.getDepartTree(qid, eid, 0), resultCallback);
    }

    public void getAllDepartments(ResultCallback<DepartmentTree> resultCallback) {
        RxUtils.subscribeWithCallback(service.getAllDepartments(1), resultCallback);
    }

    public void getInviteUrl(ResultCallback<InviteInfo> resultCallback, String qid, String eid, String inviteeQid) {
        RxUtils.subscribeWithCallback(service.getInviteUrl(qid, eid, inviteeQid), resultCallback);
    }

    public void getUsersList(String qid, String eid, String did, String start, String count, ResultCallback<UserListResponse> resultCallback) {
        // Unlike the other methods, the callback comes last here. start and count are sent as
        // strings for paging.
        RxUtils.subscribeWithCallback(service.getUsersList(qid, eid, did, start, count), resultCallback);
    }

    public void modifyUser(ResultCallback<ResultResponse> resultCallback, String qid, String eid, String data) {
        RxUtils.subscribeWithCallback(service.modifyUser(qid, eid, data), resultCallback);
    }
}
