package app.member.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;



import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.account4.SignedIn;
import app.member.depart.DataResponse;
import app.member.depart.InviteInfo;
import app.member.depart.UserListResponse;
import app.net.api.ResultCallback;
import cloudserver.CloudServer;

/**
 * Members of an enterprise (part L) against the server stand-in: invite a member and see it in the
 * member list, delete it again; an invite without a name is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberInviteTest {

    static final class Answer<T> implements ResultCallback<T> {
        volatile boolean done;
        T data;
        int code;

        @Override
        public void onSuccess(T result) {
            data = result;
            done = true;
        }

        @Override
        public boolean onFailure(int code, String message) {
            this.code = code;
            done = true;
            return true;
        }

        Answer<T> await() {
            SignedIn.waitFor(() -> done);
            return this;
        }
    }

    SignedIn session;
    CloudServer.Account admin;

    @Before
    public void setUp() throws Exception {
        session = SignedIn.start("4001");
        admin = session.account;
    }

    @After
    public void tearDown() {
        session.close();
    }

    @Test
    public void anInvitedMemberIsListedAndCanBeDeleted() throws Exception {
        Answer<InviteInfo> invited = new Answer<>();
        MemberApi.getInstance().inviteUser(invited, admin.qid, admin.eid,
                "{\"name\":\"Lin\",\"did\":\"0\",\"total_size\":\"10737418240\"}");
        InviteInfo info = invited.await().data;
        assertNotNull(info);
        assertTrue(info.getInviteUrl().contains("/_me/invite/"));
        String memberQid = info.getInvitee().getQid();

        Answer<UserListResponse> list = new Answer<>();
        MemberApi.getInstance().getUsersList(admin.qid, admin.eid, "0", "0", "100", list);
        boolean listed = false;
        for (UserListResponse.UserItem item : list.await().data.getUsers()) {
            listed |= memberQid.equals(item.getQid()) && "Lin".equals(item.getName());
        }
        assertTrue(listed);

        Answer<DataResponse> deleted = new Answer<>();
        MemberApi.getInstance().deleteUsers(deleted, admin.qid, admin.eid, memberQid);
        assertEquals(0, deleted.await().code);
        Answer<UserListResponse> after = new Answer<>();
        MemberApi.getInstance().getUsersList(admin.qid, admin.eid, "0", "0", "100", after);
        for (UserListResponse.UserItem item : after.await().data.getUsers()) {
            assertFalse(memberQid.equals(item.getQid()));
        }
    }

    @Test
    public void anInviteWithoutANameIsRefused() throws Exception {
        Answer<InviteInfo> refused = new Answer<>();
        MemberApi.getInstance().inviteUser(refused, admin.qid, admin.eid, "{\"name\":\" \",\"did\":\"0\"}");
        assertEquals(3401, refused.await().code);
    }
}
