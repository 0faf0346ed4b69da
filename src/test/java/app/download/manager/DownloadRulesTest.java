package app.download.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import app.async2.Lifecycle;
import app.cloud.transfer.CloudApi;
import app.cloud.transfer.TransferContext;
import app.cloud.transfer.TransferRepository;
import app.common.dialog.FileHashUtils;
import com.qihoo.cloudisk.utils.log.CrashHandler;
import transport.listener.GlobalListener;
import transport.listener.ListenerHub;
import transport.step.DownloadBlockStep;

/** Rules the block download rests on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadRulesTest {

    @Before
    public void setUp() {
        // the transfer log is opened at start-up (App.initSdks)
        new CrashHandler().init(RuntimeEnvironment.getApplication(), "", "test", false);
    }

    /** A step's context whose data source answers one block with the given bytes. */
    static class Context implements TransferContext, Lifecycle {
        final List<Message> posted = new ArrayList<>();
        final Handler handler = new Handler(Looper.getMainLooper(), msg -> {
            posted.add(Message.obtain(msg));
            return true;
        });
        final byte[] answer;

        Context(byte[] answer) {
            this.answer = answer;
        }

        @Override public Lifecycle getLifecycle() { return this; }
        @Override public Handler getHandler() { return handler; }
        @Override public CloudApi getCloudApi() { return null; }
        @Override public int getFlags() { return 0; }
        @Override public TransferRepository getRepository() {
            return new TransferRepository() {
                @Override public DownloadJobInfo findTask(DownloadJobInfo task) { return task; }
                @Override public List<DownloadBlock> listBlocks(DownloadJobInfo task) { return new ArrayList<>(); }
                @Override public byte[] downloadBlock(DownloadJobInfo task, DownloadBlock block, String compressed) { return answer; }
            };
        }
        @Override public boolean isDestroyed() { return false; }
        @Override public void markDestroyed() { }
        @Override public void release() { }
    }

    static DownloadJobInfo job(File target) {
        DownloadJobInfo job = new DownloadJobInfo();
        job.id = 1;
        job.localFile = target.getPath();
        job.fileSize = 3;
        job.source.isHttps = 1; // plain bytes, nothing to inflate
        return job;
    }

    static DownloadBlock block() throws Exception {
        DownloadBlock block = new DownloadBlock();
        block.blockSize = 3;
        block.blockHash = FileHashUtils.computeHash("abc".getBytes("UTF-8"), MessageDigest.getInstance("SHA1"));
        return block;
    }

    @Test
    public void aBlockWithTheRightHashIsWrittenAndReported() throws Exception {
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "good.bin");
        Context context = new Context("abc".getBytes("UTF-8"));
        new DownloadBlockStep(job(target), block(), context).run();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2001, context.posted.get(0).what);
        assertTrue(target.isFile());
    }

    @Test
    public void aBlockWhoseHashDoesNotMatchFailsAndWritesNothing() throws Exception {
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bad.bin");
        Context context = new Context("abd".getBytes("UTF-8"));
        new DownloadBlockStep(job(target), block(), context).run();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, context.posted.size());
        assertEquals(2101, context.posted.get(0).what);
        assertFalse(target.exists());
    }

    @Test
    public void aShortBlockFailsLikeAWrongHash() throws Exception {
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "short.bin");
        Context context = new Context("ab".getBytes("UTF-8"));
        new DownloadBlockStep(job(target), block(), context).run();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2101, context.posted.get(0).what);
        assertFalse(target.exists());
    }

    @Test
    public void listenersThatUnregisterInTheirCallbackAreAllNotified() {
        ListenerHub hub = new ListenerHub();
        List<GlobalListener> told = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            hub.addGlobalListener(new GlobalListener() {
                @Override public void onBegin(DownloadCache cache) { }
                @Override public void onCancel() { }
                @Override public void onComplete() {
                    told.add(this);
                    hub.removeGlobalListener(this);
                }
            });
        }
        hub.onComplete();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, told.size());
    }
}
