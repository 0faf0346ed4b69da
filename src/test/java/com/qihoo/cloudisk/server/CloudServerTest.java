package com.qihoo.cloudisk.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.cloud.disk.sdk.net.bean.node.SyncResponse;
import app.cloud.transfer.CloudApi;
import app.cloud.transfer.CloudApiHolder;
import app.cloud.client.sdk.model.media.MediaTypes;
import app.cloud.upload.UploadBlockInfo;
import app.cloud.upload.UploadJobInfo;
import app.common.dialog.FileHashUtils;
import app.download.manager.DownloadBlock;
import app.download.manager.DownloadJobInfo;
import app.manager.GlobalManager;
import app.account4.SignedIn;
import app.task.net.RequestHolder;
import cloud.valvovik.api.FileApiClient;
import cloudserver.CloudServer;

import com.qihoo.cloudisk.sdk.core.user.SDKUser;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The app's own API clients against the stand-in server: FileApiClient lists a
 * folder and makes folders (one name already taken), CloudApi uploads a file block by block and
 * downloads it again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudServerTest {
    private CloudServer server;
    private CloudServer.Account me;

    @Before
    public void signIn() throws Exception {
        server = CloudServer.start();
        me = server.addUser("10001", "20001", "alice");
        GlobalManager.init(RuntimeEnvironment.getApplication());
        SDKUser user = new SDKUser();
        user.qid = me.qid;
        user.eid = me.eid;
        user.token = me.token;
        GlobalManager.getInstance().setUser(user);
    }

    @After
    public void stop() {
        server.close();
    }

    @Test
    public void listsAFolder() {
        server.mkdirs(me, "/docs/sub/");
        server.putFile(me, "/docs/a.txt", "hello".getBytes());
        SignedIn.Answer<SyncResponse> result = new SignedIn.Answer<>();
        FileApiClient.getInstance().getNodeList(result, null, "/docs/", "", "name", false, 0, 100);
        result.await();
        List<String> names = new ArrayList<>();
        for (NodeModel node : result.data.nodeList) {
            names.add(node.filePath);
        }
        assertEquals(List.of("/docs/sub/", "/docs/a.txt"), names);
        assertTrue(result.data.nodeList.get(0).isDir());
    }

    @Test
    public void makesAFolderAndRefusesATakenName() {
        server.mkdirs(me, "/docs/");
        SignedIn.Answer<NodeModel> made = new SignedIn.Answer<>();
        FileApiClient.getInstance().createDir(made, "/docs/new/", null);
        made.await();
        assertEquals("/docs/new/", made.data.filePath);
        assertTrue(server.exists(me, "/docs/new/"));

        SignedIn.Answer<NodeModel> again = new SignedIn.Answer<>();
        FileApiClient.getInstance().createDir(again, "/docs/new/", null);
        again.await();
        assertEquals(3005, again.code);
    }

    @Test
    public void uploadsThenDownloadsTheSameBytes() throws Exception {
        server.mkdirs(me, "/docs/");
        byte[] content = new byte[1200 * 1024]; // three blocks of 512 KiB at most
        new Random(7).nextBytes(content);
        File local = File.createTempFile("upload", ".bin");
        try (FileOutputStream out = new FileOutputStream(local)) {
            out.write(content);
        }
        CloudApi api = CloudApiHolder.getInstance(0);

        UploadJobInfo task = UploadJobInfo.forFile(me.qid, local.getAbsolutePath(), "/docs/big.bin");
        MessageDigest sha1 = MessageDigest.getInstance("SHA1");
        for (int offset = 0, index = 1; offset < content.length; offset += FileHashUtils.BLOCK_SIZE, index++) {
            UploadBlockInfo block = new UploadBlockInfo();
            block.blockIndex = index;
            block.blockOffset = offset;
            block.blockSize = Math.min(FileHashUtils.BLOCK_SIZE, content.length - offset);
            block.blockHash = FileHashUtils.digestHex(content, offset, block.blockSize, sha1);
            task.blocks.add(block);
        }
        task.totalBlock = task.blocks.size();
        task.fileHash = FileHashUtils.computeHash(local);
        task.fileCreateTime = task.fileModifyTime = String.valueOf(local.lastModified() / 1000);

        UploadJobInfo address = api.refreshUploadAddress(task, CloudApi.buildSignature("qid", me.qid,
                "eid", me.eid, "fhash", task.fileHash, "fname", task.remoteFile, "fsize", Long.toString(task.fileSize)));
        task.addressToken = address.addressToken;
        task.source = address.source;
        task.tid = api.createUpload(task, holder(task.createRequestData().getBytes())).tid;
        for (Object o : task.blocks) {
            UploadBlockInfo block = (UploadBlockInfo) o;
            byte[] bytes = new byte[block.blockSize];
            System.arraycopy(content, (int) block.blockOffset, bytes, 0, block.blockSize);
            api.isUploaded(task, block, "0", holder(bytes));
        }
        UploadJobInfo committed = api.fetchUploadInfo(task);
        task.commitToken = committed.commitToken;
        task.commitEToken = committed.commitEToken;
        NodeModel node = api.requestUploadAddress(task);
        assertNotNull(node.nid);

        DownloadJobInfo job = new DownloadJobInfo();
        job.nid = node.nid;
        job.ownerQid = me.qid;
        api.findTask(job);
        byte[] downloaded = new byte[(int) job.fileSize];
        for (DownloadBlock block : api.listBlocks(job)) {
            byte[] bytes = api.downloadBlock(job, block, "0");
            assertEquals(block.blockHash, FileHashUtils.digestHex(bytes, 0, bytes.length, sha1));
            System.arraycopy(bytes, 0, downloaded, (int) block.blockOffset, bytes.length);
        }
        assertArrayEquals(content, downloaded);
        assertEquals(task.fileHash, job.fileHash);
    }

    private static RequestHolder holder(byte[] content) {
        RequestHolder holder = new RequestHolder();
        holder.content = content;
        holder.url = "file.dat";
        holder.method = "file";
        holder.mediaType = MediaTypes.FILE_CONTENT;
        return holder;
    }

}
