package app.department.model;

import app.account4.SignedIn;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.qihoo.cloudisk.sdk.core.user.SDKUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.backup.SdkConfig;
import app.department.model.DepartmentTree.DepartNode;
import app.department.model.DepartmentTree.TreeNode;
import app.manager.GlobalManager;
import app.member.api.MemberApi;
import app.member.depart.InviteInfo;
import cloudserver.CloudServer;
import cloudserver.FeedShareSafeBoxMethods;

/**
 * The department tree the folder-permission screens work on, as the server sends it: members who have not
 * taken their invite are left out, and a department's state follows its members (all, some or none checked); a fully
 * checked department stands for all its members when the checked nodes are listed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DepartmentTreeRulesTest {

    CloudServer server;
    CloudServer.Account admin;
    Application app;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        admin = server.addUser("4101", "e4101", "admin");
        app = RuntimeEnvironment.getApplication();
        SdkConfig.init(app, "", "760");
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
        server.close();
    }

    String invite(String name, String did) throws InterruptedException {
        SignedIn.Answer<InviteInfo> invited = new SignedIn.Answer<>();
        MemberApi.getInstance().inviteUser(invited, admin.qid, admin.eid,
                "{\"name\":\"" + name + "\",\"did\":\"" + did + "\",\"total_size\":\"1073741824\"}");
        return invited.value().getInvitee().getQid();
    }

    @Test
    public void aDepartmentIsCheckedPartlyOrWholeAsItsMembersAre() throws Exception {
        FeedShareSafeBoxMethods.addDepart(server, admin, "d1", "Sales", "0");
        FeedShareSafeBoxMethods.acceptInvite(server, admin, invite("Ann", "d1"));
        FeedShareSafeBoxMethods.acceptInvite(server, admin, invite("Bo", "d1"));
        invite("Pending", "d1");

        SignedIn.Answer<DepartmentTree> answer = new SignedIn.Answer<>();
        MemberApi.getInstance().getAllDepartments(answer);
        DepartNode root = answer.value().departList;
        // as the permission screens prepare it: without the signed-in admin and without pending invites
        root.removeUserById(admin.qid);
        root.pruneUsers();
        root.countUsers();
        Map<TreeNode, TreeNode> index = new HashMap<>();
        root.indexNodes(index);

        DepartNode sales = root.subDeparts.get(0);
        assertEquals("Sales", sales.getName());
        assertEquals(2, sales.userCount);

        sales.users.get(0).setPermissionAndPropagate(0, 2);
        assertEquals("some members: partly", 1, sales.getPermission(0));
        assertEquals(1, root.getPermission(0));

        sales.users.get(1).setPermissionAndPropagate(0, 2);
        assertEquals("all members: whole", 2, sales.getPermission(0));
        assertEquals(2, root.getPermission(0));
        List<TreeNode> checked = sales.getSortedNodes(0);
        assertEquals(1, checked.size());
        assertEquals(sales, checked.get(0));
        assertEquals("the other types stay unchecked", 0, sales.getPermission(2));

        sales.setPermissionAndPropagate(0, 0);
        assertEquals(0, sales.users.get(0).getPermission(0));
        assertEquals(0, root.getPermission(0));
    }
}
