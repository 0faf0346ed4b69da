/*
 * Declares the member and department requests for Retrofit. Each method is a form-encoded POST to
 * intf.php, where the method query parameter picks the server action and each @Field names a form
 * key. Calls return an Observable, so nothing is sent until it is subscribed.
 */
package app.member.api;

import app.member.depart.DataResponse;
import app.member.depart.DepartListResponse;
import app.member.depart.InviteInfo;
import app.member.depart.ResultResponse;
import app.member.depart.UserListResponse;
import retrofit2.http.POST;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import app.department.model.DepartmentTree;

import rx.Observable;

public interface MemberService {
    @FormUrlEncoded
    @POST("intf.php?method=Depart.getAllDeparts")
    Observable<DepartmentTree> getAllDepartments(@Field("is_user") int isUser);

    @FormUrlEncoded
    @POST("intf.php?method=Depart.getUsersList")
    Observable<UserListResponse> getUsersList(@Field("qid") String qid, @Field("eid") String eid, @Field("did") String did, @Field("start") String start, @Field("count") String count);

    @FormUrlEncoded
    @POST("intf.php?method=User.getInviteUrl")
    Observable<InviteInfo> getInviteUrl(@Field("qid") String qid, @Field("eid") String eid, @Field("invitee_qid") String inviteeQid);

    @FormUrlEncoded
    @POST("intf.php?method=Depart.getAllDeparts")
    Observable<DepartListResponse> getDepartTree(@Field("qid") String qid, @Field("eid") String eid, @Field("is_user") int isUser);

    @FormUrlEncoded
    @POST("intf.php?method=User.deleteUsers")
    Observable<DataResponse> deleteUsers(@Field("qid") String qid, @Field("eid") String eid, @Field("deleted_qids") String deletedQids);

    @FormUrlEncoded
    @POST("intf.php?method=User.modifyUser")
    Observable<ResultResponse> modifyUser(@Field("qid") String qid, @Field("eid") String eid, @Field("data") String data);

    @FormUrlEncoded
    @POST("intf.php?method=User.invite")
    Observable<InviteInfo> inviteUser(@Field("qid") String qid, @Field("eid") String eid, @Field("invite_info") String inviteInfo);
}
