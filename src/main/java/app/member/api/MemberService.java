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

/**
 * Each call posts form fields to intf.php, selecting the server method through the query string.
 */
public interface MemberService {
    /**
     * Shares its server method with getDepartTree; only is_user and the response type differ.
     */
    @FormUrlEncoded
    @POST("intf.php?method=Depart.getAllDeparts")
    Observable<DepartmentTree> getAllDepartments(@Field("is_user") int i);

    /**
     * start and count page through the users of department did and are sent as strings.
     */
    @FormUrlEncoded
    @POST("intf.php?method=Depart.getUsersList")
    Observable<UserListResponse> getUsersList(@Field("qid") String str, @Field("eid") String str2, @Field("did") String str3, @Field("start") String str4, @Field("count") String str5);

    @FormUrlEncoded
    @POST("intf.php?method=User.getInviteUrl")
    Observable<InviteInfo> getInviteUrl(@Field("qid") String str, @Field("eid") String str2, @Field("invitee_qid") String str3);

    @FormUrlEncoded
    @POST("intf.php?method=Depart.getAllDeparts")
    Observable<DepartListResponse> getDepartTree(@Field("qid") String str, @Field("eid") String str2, @Field("is_user") int i);

    /**
     * All qids to delete travel in one deleted_qids field.
     */
    @FormUrlEncoded
    @POST("intf.php?method=User.deleteUsers")
    Observable<DataResponse> deleteUsers(@Field("qid") String str, @Field("eid") String str2, @Field("deleted_qids") String str3);

    /**
     * The changes travel as a single data string.
     */
    @FormUrlEncoded
    @POST("intf.php?method=User.modifyUser")
    Observable<ResultResponse> modifyUser(@Field("qid") String str, @Field("eid") String str2, @Field("data") String str3);

    @FormUrlEncoded
    @POST("intf.php?method=User.invite")
    Observable<InviteInfo> inviteUser(@Field("qid") String str, @Field("eid") String str2, @Field("invite_info") String str3);
}
