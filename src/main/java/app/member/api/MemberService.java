package app.member.api;

import app.member.depart.DataResponse;
import app.member.depart.DepartListResponse;
import app.member.depart.InviteInfo;
import app.member.depart.ResultResponse;
import app.member.depart.UserListResponse;
import app.net.api.call.http.param.ApiPath2;
import app.net.api.call.http.param.FieldParam;
import app.net.api.call.http.param.Headers;
import app.department.model.DepartmentTree;

import rx.Observable;

/**
 * Each call posts form fields to intf.php, selecting the server method through the query string.
 */
public interface MemberService {
    /**
     * Shares its server method with getDepartTree; only is_user and the response type differ.
     */
    @Headers
    @ApiPath2("intf.php?method=Depart.getAllDeparts")
    Observable<DepartmentTree> getAllDepartments(@FieldParam("is_user") int i);

    /**
     * start and count page through the users of department did and are sent as strings.
     */
    @Headers
    @ApiPath2("intf.php?method=Depart.getUsersList")
    Observable<UserListResponse> getUsersList(@FieldParam("qid") String str, @FieldParam("eid") String str2, @FieldParam("did") String str3, @FieldParam("start") String str4, @FieldParam("count") String str5);

    @Headers
    @ApiPath2("intf.php?method=User.getInviteUrl")
    Observable<InviteInfo> getInviteUrl(@FieldParam("qid") String str, @FieldParam("eid") String str2, @FieldParam("invitee_qid") String str3);

    @Headers
    @ApiPath2("intf.php?method=Depart.getAllDeparts")
    Observable<DepartListResponse> getDepartTree(@FieldParam("qid") String str, @FieldParam("eid") String str2, @FieldParam("is_user") int i);

    /**
     * All qids to delete travel in one deleted_qids field.
     */
    @Headers
    @ApiPath2("intf.php?method=User.deleteUsers")
    Observable<DataResponse> deleteUsers(@FieldParam("qid") String str, @FieldParam("eid") String str2, @FieldParam("deleted_qids") String str3);

    /**
     * The changes travel as a single data string.
     */
    @Headers
    @ApiPath2("intf.php?method=User.modifyUser")
    Observable<ResultResponse> modifyUser(@FieldParam("qid") String str, @FieldParam("eid") String str2, @FieldParam("data") String str3);

    @Headers
    @ApiPath2("intf.php?method=User.invite")
    Observable<InviteInfo> inviteUser(@FieldParam("qid") String str, @FieldParam("eid") String str2, @FieldParam("invite_info") String str3);
}
