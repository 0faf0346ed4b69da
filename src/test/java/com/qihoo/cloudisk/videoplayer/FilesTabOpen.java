package com.qihoo.cloudisk.videoplayer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.qihoo.cloudisk.function.main.MainActivity;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import app.account4.SignedIn;
import app.file.ui.AbstractFileListFragment;
import app.file.ui.FileListFragment2;

/** Test support for the player tests: the main screen's Files tab, where a user taps a folder's row, then a file's row. */
public final class FilesTabOpen {
    private FilesTabOpen() {
    }

    /** Starts the main screen, taps folder then file in the Files tab; the intent of the screen that opens. */
    public static Intent open(String folder, String file) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FileListFragment2 files = (FileListFragment2) main.getTabHelper().getCurrentFragment();
        tap(files, folder);
        // what the main screen itself started (the new user's offer) is not what the tap opens
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // past ClickUtils' fast-click window
        tap(files, file);
        // the play address is asked of the server first; bounded by rounds, not by the (instrumented) clock
        Intent started = null;
        for (int round = 0; round < 2000 && started == null; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("nothing opened " + file, started != null);
        return started;
    }

    /** Waits as SignedIn.waitFor does; a list that does not come names what it shows instead. */
    private static void waitFor(FileListFragment2 files, String path, java.util.function.BooleanSupplier done) {
        try {
            SignedIn.waitFor(done);
        } catch (AssertionError e) {
            AbstractFileListFragment list = files.getFileListFragment();
            StringBuilder shown = new StringBuilder();
            if (list != null) {
                for (NodeModel n : list.fileListView.adapter.getDataList()) {
                    shown.append(n.filePath).append(' ');
                }
            }
            throw new AssertionError("no row for " + path + "; the list shows: " + shown, e);
        }
    }

    private static void tap(FileListFragment2 files, String path) {
        int[] row = {-1};
        waitFor(files, path, () -> {
            AbstractFileListFragment list = files.getFileListFragment();
            if (list == null) {
                return false;
            }
            List<NodeModel> shown = list.fileListView.adapter.getDataList();
            for (int i = 0; i < shown.size(); i++) {
                if (path.equals(shown.get(i).filePath)) {
                    row[0] = i;
                }
            }
            return row[0] >= 0;
        });
        RecyclerView rows = files.getFileListFragment().fileListView.recyclerView;
        rows.scrollToPosition(row[0]);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(row[0]);
        assertTrue("no row for " + path, holder != null);
        holder.itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
