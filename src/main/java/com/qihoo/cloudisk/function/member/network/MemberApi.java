package com.qihoo.cloudisk.function.member.network;

import com.qihoo.cloudisk.function.member.network.model.AllDepartsModel;
import com.qihoo.cloudisk.function.member.network.model.DeleteUserModel;
import com.qihoo.cloudisk.function.member.network.model.InviteMemModel;
import com.qihoo.cloudisk.function.member.network.model.MemberListModel;
import com.qihoo.cloudisk.function.member.network.model.ModifyInviteInfoModel;
import com.qihoo.cloudisk.sdk.net.model.permission.EnterpriseStructureModel;
import com.qihoo.cloudisk.sdk.net.support.retrofit2.a.e;
import com.qihoo.cloudisk.sdk.net.support.retrofit2.a.g;
import com.qihoo.cloudisk.sdk.net.support.retrofit2.a.q;

import rx.Observable;

/**
 * Server calls, each selected by the method parameter of intf.php and returned as an Observable
 * for MemberService to subscribe to.
 */
public interface MemberApi {
    /**
     * Shares Depart.getAllDeparts with getAllDeparts; only the is_user value and the response
     * class differ.
     */
    @g
    @q(a = "intf.php?method=Depart.getAllDeparts")
    Observable<EnterpriseStructureModel> getEnterpriseStructure(@e(a = "is_user") int isUser);

    @g
    @q(a = "intf.php?method=Depart.getAllDeparts")
    Observable<AllDepartsModel> getAllDeparts(@e(a = "qid") String qid,
                                              @e(a = "eid") String eid,
                                              @e(a = "is_user") int is_user);

    /**
     * invite_info and modifyUser's data are each sent as one string, so their format is set
     * entirely by the caller.
     */
    @g
    @q(a = "intf.php?method=User.invite")
    Observable<InviteMemModel> inviteMember(@e(a = "qid") String qid,
                                            @e(a = "eid") String eid,
                                            @e(a = "invite_info") String inviteInfo);

    @g
    @q(a = "intf.php?method=Depart.getUsersList")
    Observable<MemberListModel> getMemberList(@e(a = "qid") String qid,
                                              @e(a = "eid") String eid,
                                              @e(a = "did") String did,
                                              @e(a = "start") String start,
                                              @e(a = "count") String count);

    /**
     * deleted_qids is a single string, so the caller must join several ids before this call.
     */
    @g
    @q(a = "intf.php?method=User.deleteUsers")
    Observable<DeleteUserModel> deleteMembers(@e(a = "qid") String qid,
                                              @e(a = "eid") String eid,
                                              @e(a = "deleted_qids") String deletedQids);

    @g
    @q(a = "intf.php?method=User.modifyUser")
    Observable<ModifyInviteInfoModel> modifyMemberInfo(@e(a = "qid") String qid,
                                              @e(a = "eid") String eid,
                                              @e(a = "data") String data);


    /**
     * Parsed into the same InviteMemModel as inviteMember.
     */
    @g
    @q(a = "intf.php?method=User.getInviteUrl")
    Observable<InviteMemModel> getInviteUrl(@e(a = "qid") String qid,
                                            @e(a = "eid") String eid,
                                            @e(a = "invitee_qid") String invQid);
}
