package app.sync.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import app.cloud.disk.sdk.net.bean.node.NodeListResponse;
import app.cloud.disk.sdk.net.bean.node.NodeListener;
import app.cloud.disk.sdk.net.bean.node.SyncResponse;
import app.file.create.CreateFileManager;
import app.file.list.TimelineApi;
import app.filelist.sort.SortOptionMapper;
import androidx.core.util.Pair;
import app.file.list.TimelineListResponse;
import app.recycle.model.DeleteResult;
import cloud.valvovik.api.FileApiClient;
import app.common.network.NetResponse;
import app.backup.SdkConfig;
import app.download.db.DownloadDbHelper;
import app.manager.GlobalManager;
import app.net.api.ResultCallback;
import app.recycle.api.RecycleApi;
import app.recycle.model.FileListResult;
import app.recycle.model.FileNode;
import app.recycle.model.RecoverResult;

import cloudserver.CloudServer;

import com.qihoo.cloudisk.sdk.core.user.SDKUser;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * File jobs of the Files tab at the level the list and the action handlers use: the signed-in
 * user's store (GlobalManager.getStoreForType(1)) and the recycle-bin API, against the server
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileJobsTest {

    static final class Result<T> implements ResultCallback<T> {
        T value;
        Integer code;
        String message;

        public void onSuccess(T result) { value = result; }

        public boolean onFailure(int code, String message) {
            this.code = code;
            this.message = message;
            return true;
        }

        boolean done() { return value != null || code != null; }
    }

    static final class Listing implements NodeListener {
        List<NodeModel> loaded;
        Integer error;

        public boolean shouldRetry(int errorCode, String errorMessage) { error = errorCode; return true; }
        public void onComplete() { }
        public void onNodesLoaded(List<NodeModel> nodeList) { loaded = nodeList; }
        public void onNodesRefreshed(List<NodeModel> nodeList) { }
    }

    CloudServer server;
    CloudServer.Account alice;
    TaskCacheFacade store;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        alice = server.addUser("10001", "20001", "alice");
        server.putFile(alice, "/docs/a.txt", "a".getBytes());
        server.putFile(alice, "/docs/b.txt", "b".getBytes());
        server.putFile(alice, "/c.txt", "c".getBytes());
        server.mkdirs(alice, "/photos/");
        server.putFile(alice, "/song.mp3", "m".getBytes());
        server.putSharedFile(alice, "/team/plan.doc", "p".getBytes());

        Application app = RuntimeEnvironment.getApplication();
        SdkConfig.init(app, "", "760");
        GlobalManager.init(app);
        SDKUser user = new SDKUser();
        user.qid = alice.qid;
        user.eid = alice.eid;
        user.token = alice.token;
        SQLiteDatabase db = new DownloadDbHelper(app, "cloudisk__" + user.qid + ".db", null, 9).getWritableDatabase();
        GlobalManager.getInstance().onUserLogin(user, db);
        store = GlobalManager.getInstance().getStoreForType(1);
    }

    @After
    public void tearDown() {
        GlobalManager.getInstance().onUserLogout(RuntimeEnvironment.getApplication());
        GlobalManager.instance = null;
        server.close();
    }

    static void await(Object box) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (box instanceof Result && ((Result<?>) box).done()) return;
            if (box instanceof Listing && (((Listing) box).loaded != null || ((Listing) box).error != null)) return;
            Thread.sleep(10);
        }
    }

    List<NodeModel> list(NodeModel folder) throws InterruptedException {
        Listing listing = new Listing();
        store.request(listing, folder, true, "name", false, 0, 100);
        await(listing);
        assertNotNull("no listing of " + folder.filePath + " (error " + listing.error + ")", listing.loaded);
        return listing.loaded;
    }

    static List<String> paths(List<NodeModel> nodes) {
        List<String> out = new ArrayList<>();
        for (NodeModel n : nodes) out.add(n.filePath);
        Collections.sort(out);
        return out;
    }

    static NodeModel find(List<NodeModel> nodes, String path) {
        for (NodeModel n : nodes) if (n.filePath.equals(path)) return n;
        throw new AssertionError(path + " not in " + paths(nodes));
    }

    @Test
    public void browseMyFilesOpensAFolder() throws Exception {
        List<NodeModel> root = list(NodeModel.ROOT_NODE);
        assertTrue(paths(root).contains("/c.txt"));
        NodeModel docs = find(root, "/docs/");
        assertTrue(docs.isDir());

        assertEquals(java.util.Arrays.asList("/docs/a.txt", "/docs/b.txt"), paths(list(docs)));
    }

    @Test
    public void makeAFolder() throws Exception {
        Result<NodeModel> made = new Result<>();
        store.fetchDetail(made, NodeModel.ROOT_NODE, "new");
        await(made);
        assertNotNull("create failed: " + made.message, made.value);
        assertTrue(server.exists(alice, "/new/"));
    }

    @Test
    public void renameRefusesATakenName() throws Exception {
        NodeModel a = find(list(find(list(NodeModel.ROOT_NODE), "/docs/")), "/docs/a.txt");

        Result<NetResponse> renamed = new Result<>();
        store.saveFile(renamed, a, "/docs/renamed.txt");
        await(renamed);
        assertNotNull("rename failed: " + renamed.message, renamed.value);
        assertTrue(server.exists(alice, "/docs/renamed.txt"));

        NodeModel b = find(list(find(list(NodeModel.ROOT_NODE), "/docs/")), "/docs/b.txt");
        Result<NetResponse> taken = new Result<>();
        store.saveFile(taken, b, "/docs/renamed.txt");
        await(taken);
        assertNotNull("a taken name was accepted", taken.code);
        assertTrue(server.exists(alice, "/docs/b.txt"));
    }

    @Test
    public void moveToAChosenFolder() throws Exception {
        List<NodeModel> root = list(NodeModel.ROOT_NODE);
        Result<NodeModel> moved = new Result<>();
        store.removeNodes(moved, Collections.singletonList(find(root, "/c.txt")), find(root, "/photos/"));
        await(moved);
        assertNotNull("move failed: " + moved.message, moved.value);
        assertTrue(server.exists(alice, "/photos/c.txt"));
        assertFalse(server.exists(alice, "/c.txt"));
    }

    @Test
    public void deleteGoesToTheRecycleBinAndRestores() throws Exception {
        NodeModel c = find(list(NodeModel.ROOT_NODE), "/c.txt");
        Result<NetResponse> deleted = new Result<>();
        store.deleteFiles(deleted, NodeModel.ROOT_NODE, Collections.singletonList(c));
        await(deleted);
        assertNotNull("delete failed: " + deleted.message, deleted.value);
        assertFalse(server.exists(alice, "/c.txt"));

        Result<FileListResult> bin = new Result<>();
        RecycleApi.getInstance().listFiles(bin, alice.qid, alice.eid, 0, 200, "60_60");
        await(bin);
        assertNotNull("bin listing failed: " + bin.message, bin.value);
        assertEquals(1, bin.value.getNodes().size());
        FileNode inBin = bin.value.getNodes().get(0);

        Result<RecoverResult> restored = new Result<>();
        RecycleApi.getInstance().recoverFiles(restored, alice.qid, alice.eid, inBin.getNodeId());
        await(restored);
        assertNotNull("restore failed: " + restored.message, restored.value);
        assertTrue(server.exists(alice, "/c.txt"));
    }

    @Test
    public void copyToAChosenFolder() throws Exception {
        Result<NetResponse> copied = new Result<>();
        FileApiClient.getInstance().copyFiles(copied, alice.qid, alice.eid,
                "[{\"owner_qid\":\"" + alice.qid + "\",\"path\":\"/c.txt\"}]", "/photos/");
        await(copied);
        assertNotNull("copy failed: " + copied.message, copied.value);
        assertTrue(server.exists(alice, "/photos/c.txt"));
        assertTrue(server.exists(alice, "/c.txt"));
    }

    @Test
    public void browseByCategory() throws Exception {
        Result<SyncResponse> music = new Result<>();
        FileApiClient.getInstance().getNodeListByCategory(music, "3", null, "", 0, 100, false, "name");
        await(music);
        assertNotNull("category listing failed: " + music.message, music.value);
        assertEquals(java.util.Arrays.asList("/song.mp3"), paths(music.value.nodeList));
    }

    @Test
    public void browseTheSharedSpace() throws Exception {
        Result<SyncResponse> shared = new Result<>();
        FileApiClient.getInstance().getShareNodeList(shared, "/", "", "name", false);
        await(shared);
        assertNotNull("shared listing failed: " + shared.message, shared.value);
        assertTrue(paths(shared.value.nodeList).contains("/team/"));
    }

    @Test
    public void fileInfo() throws Exception {
        NodeModel c = find(list(NodeModel.ROOT_NODE), "/c.txt");
        Result<NodeListResponse> info = new Result<>();
        store.fetchFileInfo(info, Collections.singletonList(c));
        await(info);
        assertNotNull("file info failed: " + info.message, info.value);
        assertEquals("/c.txt", info.value.nodes.get(0).filePath);
    }

    @Test
    public void makeAnOnlineDocument() throws Exception {
        Result<NodeModel> made = new Result<>();
        CreateFileManager.INSTANCE.createFile(alice.qid, alice.eid, "/notes.docx", made);
        await(made);
        assertNotNull("online doc failed: " + made.message, made.value);
        assertEquals("/notes.docx", made.value.filePath);
        assertTrue(server.exists(alice, "/notes.docx"));
    }

    @Test
    public void deleteForGoodEmptiesTheBin() throws Exception {
        List<NodeModel> root = list(NodeModel.ROOT_NODE);
        Result<NetResponse> deleted = new Result<>();
        store.deleteFiles(deleted, NodeModel.ROOT_NODE, java.util.Arrays.asList(find(root, "/c.txt"), find(root, "/song.mp3")));
        await(deleted);

        Result<FileListResult> bin = new Result<>();
        RecycleApi.getInstance().listFiles(bin, alice.qid, alice.eid, 0, 200, "60_60");
        await(bin);
        assertEquals(2, bin.value.getNodes().size());
        String nids = bin.value.getNodes().get(0).getNodeId() + "|" + bin.value.getNodes().get(1).getNodeId();

        Result<DeleteResult> gone = new Result<>();
        RecycleApi.getInstance().deleteFiles(gone, alice.qid, alice.eid, nids);
        await(gone);
        assertNotNull("delete for good failed: " + gone.message, gone.value);

        Result<FileListResult> empty = new Result<>();
        RecycleApi.getInstance().listFiles(empty, alice.qid, alice.eid, 0, 200, "60_60");
        await(empty);
        assertTrue(empty.value.getNodes() == null || empty.value.getNodes().isEmpty());
    }

    @Test
    public void photosByDayOnTheTimeline() throws Exception {
        server.putFile(alice, "/photos/p1.jpg", new byte[]{1, 2, 3});
        final Result<TimelineListResponse> dates = new Result<>();
        TimelineApi.getInstance().fetchDates().subscribe(
                r -> dates.onSuccess(r), e -> dates.onFailure(-1, e.getMessage()));
        await(dates);
        assertNotNull("timeline failed: " + dates.message, dates.value);
        assertEquals(1, dates.value.years.size());
        assertEquals(1, dates.value.years.get(0).months.size());
    }

    List<NodeModel> page(NodeModel folder, int sortType, int offset, int size) throws InterruptedException {
        Pair<String, Boolean> option = new SortOptionMapper().getSortOption(sortType);
        Listing listing = new Listing();
        store.request(listing, folder, true, option.first, option.second, offset, size);
        await(listing);
        assertNotNull("no page (error " + listing.error + ")", listing.loaded);
        return listing.loaded;
    }

    @Test
    public void sortByNameAndSizeAndLoadTheNextPage() throws Exception {
        server.putFile(alice, "/docs/big.txt", new byte[64]);
        NodeModel docs = find(list(NodeModel.ROOT_NODE), "/docs/");

        // sort type 2 (default): name ascending; 6: size, largest first
        assertEquals("/docs/a.txt", page(docs, 2, 0, 100).get(0).filePath);
        assertEquals("/docs/big.txt", page(docs, 6, 0, 100).get(0).filePath);

        // paged by name: one node per page
        assertEquals("/docs/a.txt", page(docs, 2, 0, 1).get(0).filePath);
        List<NodeModel> second = page(docs, 2, 1, 1);
        assertEquals(1, second.size());
        assertEquals("/docs/b.txt", second.get(0).filePath);
    }
}
