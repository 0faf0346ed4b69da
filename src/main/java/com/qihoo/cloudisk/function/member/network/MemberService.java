/*
 * Gives callers a callback-style front end to MemberApi. A single lazily created instance
 * configures the base client once and builds the Retrofit proxy. Each public method turns its
 * arguments into an Observable and hands it, with the caller's ResultCallback, to
 * subscribeWithCallback. The methods return nothing, so results reach the caller only through the
 * callback. Argument order differs: loadMemberList takes its callback last, while the others take
 * it first.
 */
package com.qihoo.cloudisk.function.member.network;

import com.qihoo.cloudisk.function.member.network.model.AllDepartsModel;
import com.qihoo.cloudisk.function.member.network.model.DeleteUserModel;
import com.qihoo.cloudisk.function.member.network.model.InviteMemModel;
import com.qihoo.cloudisk.function.member.network.model.MemberListModel;
import com.qihoo.cloudisk.function.member.network.model.ModifyInviteInfoModel;
import com.qihoo.cloudisk.sdk.net.RetrofitApi;
import com.qihoo.cloudisk.sdk.net.ResultCallback;
import com.qihoo.cloudisk.sdk.net.model.permission.EnterpriseStructureModel;
import com.qihoo.cloudisk.sdk.net.retry.HostInterceptor;

public class MemberService extends RetrofitApi {
    private MemberApi api;
    /**
     * Created on the first getInstance call and reused afterwards, so init and proxy creation run
     * only once.
     */
    private static MemberService instance;

    public static MemberService getInstance() {
        if (instance == null) {
            instance = new MemberService();
        }
        return instance;
    }

    /**
     * Private, so instances come only through getInstance. init runs before the proxy is requested
     * from createProxiedService.
     */
    private MemberService() {
        super.init("https://api.storage.example/", new HostInterceptor());
        api = this.createProxiedService(MemberApi.class);
    }

    /**
     * The strings pass through unchanged, so paging values must already be formatted by the
     * caller.
     */
    public void loadMemberList(String qid, String eid, String did,
                               String start, String count, ResultCallback<MemberListModel> callback) {
        subscribeWithCallback(api.getMemberList(qid, eid, did, start, count),
                callback);
    }

    public void inviteMember(ResultCallback<InviteMemModel> resultCallback,
                             String qid, String eid, String inviteInfo) {
        subscribeWithCallback(api.inviteMember(qid, eid, inviteInfo),
                resultCallback);
    }

    public void deleteMembers(ResultCallback<DeleteUserModel> resultCallback,
                              String qid, String eid, String deletedQids) {
        subscribeWithCallback(api.deleteMembers(qid, eid, deletedQids),
                resultCallback);
    }

    public void modifyMemberInfo(ResultCallback<ModifyInviteInfoModel> resultCallback,
                             String qid, String eid, String data) {
        subscribeWithCallback(api.modifyMemberInfo(qid, eid, data),
                resultCallback);
    }

    public void loadAllDeparts(ResultCallback<AllDepartsModel> callback,
                               String qid, String eid) {
        // Sends is_user as 0 plus qid and eid. loadEnterpriseStructure hits the same server
        // operation with is_user 1 and no qid or eid.
        subscribeWithCallback(api.getAllDeparts(qid, eid, 0), callback);
    }

    public void getInviteUrl(ResultCallback<InviteMemModel> callback, String qid, String eid, String invQid) {
        subscribeWithCallback(api.getInviteUrl(qid, eid, invQid), callback);
    }

    public void loadEnterpriseStructure(ResultCallback<EnterpriseStructureModel> callback) {
        subscribeWithCallback(api.getEnterpriseStructure(1), callback);
    }

}
