/*
 * Declares the Retrofit endpoints for enterprise member and department calls. Every method posts
 * form-encoded fields to intf.php, chooses the server operation through the method query
 * parameter, and returns an RxJava Observable of the parsed model. MemberService builds the
 * implementation and forwards each call.
 */
package com.qihoo.cloudisk.function.member.network;

import com.qihoo.cloudisk.function.member.network.model.AllDepartsModel;
import com.qihoo.cloudisk.function.member.network.model.DeleteUserModel;
import com.qihoo.cloudisk.function.member.network.model.InviteMemModel;
import com.qihoo.cloudisk.function.member.network.model.MemberListModel;
import com.qihoo.cloudisk.function.member.network.model.ModifyInviteInfoModel;
import com.qihoo.cloudisk.sdk.net.model.permission.EnterpriseStructureModel;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface MemberApi {
    /**
     * Hits the same server operation as getAllDeparts but sends only is_user, and parses the reply
     * into EnterpriseStructureModel. MemberService always passes 1 here.
     */
    @FormUrlEncoded
    @POST("intf.php?method=Depart.getAllDeparts")
    Observable<EnterpriseStructureModel> getEnterpriseStructure(@Field("is_user") int isUser);

    /**
     * qid and eid are sent with every call below. MemberService passes is_user as 0 here.
     */
    @FormUrlEncoded
    @POST("intf.php?method=Depart.getAllDeparts")
    Observable<AllDepartsModel> getAllDeparts(@Field("qid") String qid,
                                              @Field("eid") String eid,
                                              @Field("is_user") int is_user);

    @FormUrlEncoded
    @POST("intf.php?method=User.invite")
    Observable<InviteMemModel> inviteMember(@Field("qid") String qid,
                                            @Field("eid") String eid,
                                            @Field("invite_info") String inviteInfo);

    /**
     * start and count are sent as strings, so callers must format the paging numbers themselves
     * before calling.
     */
    @FormUrlEncoded
    @POST("intf.php?method=Depart.getUsersList")
    Observable<MemberListModel> getMemberList(@Field("qid") String qid,
                                              @Field("eid") String eid,
                                              @Field("did") String did,
                                              @Field("start") String start,
                                              @Field("count") String count);

    /**
     * All targeted ids travel in the single deleted_qids form field. Its encoding is left to the
     * caller.
     */
    @FormUrlEncoded
    @POST("intf.php?method=User.deleteUsers")
    Observable<DeleteUserModel> deleteMembers(@Field("qid") String qid,
                                              @Field("eid") String eid,
                                              @Field("deleted_qids") String deletedQids);

    @FormUrlEncoded
    @POST("intf.php?method=User.modifyUser")
    Observable<ModifyInviteInfoModel> modifyMemberInfo(@Field("qid") String qid,
                                              @Field("eid") String eid,
                                              @Field("data") String data);


    /**
     * Shares InviteMemModel with inviteMember, so both replies are read through the same fields.
     */
    @FormUrlEncoded
    @POST("intf.php?method=User.getInviteUrl")
    Observable<InviteMemModel> getInviteUrl(@Field("qid") String qid,
                                            @Field("eid") String eid,
                                            @Field("invitee_qid") String invQid);
}
