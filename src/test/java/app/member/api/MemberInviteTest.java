package app.member.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.qihoo.cloudisk.sdk.core.user.SDKUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.backup.SdkConfig;
import app.manager.GlobalManager;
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
@Config(application = Application.class)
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

        Answer<T> await() throws InterruptedException {
            long deadline = System.currentTimeMillis() + 20000;
            while (!done && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue("no answer", done);
            return this;
        }
    }

    CloudServer server;
    CloudServer.Account admin;
    Application app;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        admin = server.addUser("4001", "e4001", "admin");
        app = RuntimeEnvironment.getApplication();
        SdkConfig.init(app, "", "760");
        GlobalManager.instance = null;
        GlobalManager.init(app);
        SDKUser user = new SDKUser();
        user.qid = admin.qid;
        user.eid = admin.eid;
        user.extra = admin.eid;
        user.token = admin.token;
        GlobalManager.getInstance().onUserLogin(user, null);
    }

    @After
    public void tearDown() {
        GlobalManager.getInstance().onUserLogout(app);
        GlobalManager.instance = null;
        server.close();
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
