package recyclebin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import app.net.api.ResultCallback;
import app.recycle.model.DeleteResult;
import app.recycle.model.FileListResult;
import app.recycle.model.FileNode;
import app.recycle.model.RecoverResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Rules of the recycle bin screen: selection, restore/delete outcomes and paging. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RecycleBinPresenterTest {

    /** Model answering from a fixed bin; the selection is kept like RecycleBinRepository keeps it. */
    static final class Bin implements RecycleBinModel {
        final List<FileNode> selection = new ArrayList<>();
        final List<Integer> requestedOffsets = new ArrayList<>();
        String pageJson = "{\"retnum\":2,\"node_list\":[{\"nid\":\"1\",\"name\":\"/a.txt\"},{\"nid\":\"2\",\"name\":\"/b.txt\"}]}";
        boolean fail;

        public boolean containsFile(FileNode node) { return selection.contains(node); }
        public void clearFiles() { selection.clear(); }
        public List<FileNode> getFiles() { return selection; }
        public void addFiles(List<FileNode> nodes) { for (FileNode n : nodes) if (!selection.contains(n)) selection.add(n); }
        public void removeFiles(List<FileNode> nodes) { selection.removeAll(nodes); }

        public void loadFiles(ResultCallback<FileListResult> cb, int pageIndex, int pageSize) {
            requestedOffsets.add(pageIndex);
            if (fail) cb.onFailure(3001, "offline");
            else cb.onSuccess(new Gson().fromJson(pageJson, FileListResult.class));
        }

        public void recoverFiles(ResultCallback<RecoverResult> cb) { cb.onSuccess(new RecoverResult()); }
        public void deleteFiles(ResultCallback<DeleteResult> cb) { cb.onFailure(1, "denied"); }
    }

    /** View that remembers what it was told. */
    static final class Screen implements RecycleBinView {
        List<FileNode> shown = new ArrayList<>();
        boolean operationEnabled;
        int count = -1;
        int message;
        String error;
        int loadingHidden;

        public void setRefreshing(boolean r) { }
        public void setCount(int size) { count = size; }
        public void showFiles(List<FileNode> files) { shown = new ArrayList<>(files); }
        public void setAllSelected(boolean b) { }
        public void setHasMore(boolean b) { }
        public void setOperationEnabled(boolean b) { operationEnabled = b; }
        public List<FileNode> getSelectedFiles() { return shown; }
        public boolean showError(int code, String e) { error = code + " " + e; return true; }
        public void hideLoading() { loadingHidden++; }
        public void showLoading() { }
        public void appendFiles(List<FileNode> files) { shown.addAll(files); }
        public void setEmptyVisible(boolean v) { }
        public void clearSelection() { }
        public void showEmpty() { }
        public void showProgress() { }
        public void showMessage(int resId, int duration) { message = resId; }
    }

    Bin bin;
    Screen screen;
    RecycleBinPresenter presenter;

    @Before
    public void setUp() {
        bin = new Bin();
        screen = new Screen();
        presenter = new RecycleBinPresenter(bin, screen);
        presenter.refresh();
    }

    @Test
    public void selectingEnablesRestoreAndDeleteAndCounts() {
        FileNode first = screen.shown.get(0);
        presenter.setSelected(first, true);
        assertTrue(presenter.isSelected(first));
        assertTrue(screen.operationEnabled);
        assertEquals(1, screen.count);

        presenter.setSelected(first, false);
        assertFalse(screen.operationEnabled);
        assertEquals(0, screen.count);
    }

    @Test
    public void restoreClearsSelectionAndReloadsFromFirstPage() {
        presenter.setSelected(screen.shown.get(1), true);
        presenter.loadMore();
        presenter.recoverAll();

        assertEquals(com.qihoo.cloudisk.R.string.recyclerbin_recover_success, screen.message);
        assertTrue(bin.selection.isEmpty());
        assertFalse(screen.operationEnabled);
        // refresh, loadMore at 200, then the reload after the restore starts again at 0
        assertEquals(Arrays.asList(0, 200, 0), bin.requestedOffsets);
    }

    @Test
    public void aNextPageThatFailedToLoadIsAskedForAgainNotSkipped() {
        bin.fail = true;
        presenter.loadMore();
        bin.fail = false;
        presenter.loadMore();

        // refresh at 0, the next page at 200 fails, loading more again asks for 200 again
        assertEquals(Arrays.asList(0, 200, 200), bin.requestedOffsets);
        assertEquals(4, screen.shown.size());
    }

    @Test
    public void failedDeleteKeepsTheSelection() {
        FileNode node = screen.shown.get(0);
        presenter.setSelected(node, true);
        presenter.deleteAll();

        assertTrue(bin.selection.contains(node));
        assertEquals(1, screen.loadingHidden);
        assertEquals(0, screen.message);
    }

    @Test
    public void failedListingDropsTheSelectionAndShowsTheError() {
        presenter.selectAll(true);
        assertEquals(2, bin.selection.size());

        bin.fail = true;
        presenter.refresh();

        assertTrue(bin.selection.isEmpty());
        assertEquals("3001 offline", screen.error);
    }
}
