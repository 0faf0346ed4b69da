package com.qihoo.cloudisk.function.search;

import static app.account4.SignedIn.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.function.main.MainActivity;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import android.view.View;

import java.util.Arrays;

import app.account4.SignedIn;
import app.common.dialog.ToastUtils;
import app.file.ui.BaseFileFragment;
import app.search.result.SearchFragment2;
import cloudserver.DownloadMethods;
import cloudserver.FeedShareSafeBoxMethods;
import weltatro.account.model.UserDetail;
import app.common.recycler.BaseViewHolder;

/** Searching file names in my space and the shared space from the Files tab's search bar. */
@RunWith(RobolectricTestRunner.class)
public class SearchScreenTest {

    SignedIn session;

    @Before
    public void setUp() throws Exception {
        session = SignedIn.start("7101");
        session.server.putFile(session.account, "/docs/budget-2026.txt", "plan for the new office".getBytes("UTF-8"));
        session.server.putFile(session.account, "/pics/budget.jpg", "jpeg".getBytes("UTF-8"));
        session.server.putFile(session.account, "/docs/notes.txt", "nothing".getBytes("UTF-8"));
        session.server.putSharedFile(session.account, "/team/budget-team.txt", "shared".getBytes("UTF-8"));
    }

    @After
    public void tearDown() {
        session.close();
    }

    /** The hits the page's list shows on the screen. */
    public static List<String> hits(Fragment page) {
        List<String> out = new ArrayList<>();
        if (page.getView() == null) return out;
        RecyclerView list = page.getView().findViewById(R.id.recycler_view2);   // rows as laid out on the screen
        for (int i = 0; i < list.getChildCount(); i++) {
            Object data = ((BaseViewHolder<?>) list.getChildViewHolder(list.getChildAt(i))).getData();
            if (data instanceof NodeModel) out.add(((NodeModel) data).filePath);
        }
        return out;
    }

    /** The search bar of the main screen's tab opens the search screen. */
    static FileSearchActivity openSearch(int tab) {
        return openSearchScreen(tab).get();
    }

    static ActivityController<FileSearchActivity> openSearchScreen(int tab) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getTabHelper().selectTabAt(tab);
        SignedIn.settle(300);
        BaseFileFragment files = (BaseFileFragment) main.getTabHelper().getCurrentFragment();
        SignedIn.waitFor(() -> files.getFileListFragment() != null && files.getFileListFragment().getView() != null);
        SignedIn.tapShown(files.getFileListFragment().getView().findViewById(R.id.layout_search_bg));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(FileSearchActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(FileSearchActivity.class, open).setup();
    }

    static void search(FileSearchActivity screen, String word) {
        screen.searchEditText.setText(word);
        screen.searchEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void fileNamesAreFoundInMySpaceAndInTheSharedSpace() {
        FileSearchActivity mine = openSearch(0);
        assertEquals(1, mine.pagerAdapter.getCount()); // no full-text tab for this account
        search(mine, "budget");
        Fragment names = mine.pagerAdapter.getFragmentAt(0);
        SignedIn.waitFor(() -> hits(names).size() == 2);
        assertTrue(hits(names).containsAll(Arrays.asList("/docs/budget-2026.txt", "/pics/budget.jpg")));

        FileSearchActivity shared = openSearch(2);
        search(shared, "budget");
        Fragment sharedNames = shared.pagerAdapter.getFragmentAt(0);
        SignedIn.waitFor(() -> hits(sharedNames).contains("/team/budget-team.txt"));
        assertEquals(1, hits(sharedNames).size());
    }

    @Test
    public void leavingTheScreenBeforeTheAnswerComesIsQuiet() {
        DownloadMethods.hold(session.server, "MFile.searchList");
        ActivityController<FileSearchActivity> screen = openSearchScreen(0);
        search(screen.get(), "budget");
        screen.pause().stop().destroy();   // back, before the server answers
        DownloadMethods.release(session.server);
        SignedIn.waitFor(() -> DownloadMethods.calls(session.server, "MFile.searchList") == 1);
        SignedIn.settle(500);   // the answer reaches the left screen's page
    }

    @Test
    public void aHitShowsItsModifyTimeAsTheFileListDoes() {
        FileSearchActivity screen = openSearch(0);
        search(screen, "2026");
        Fragment names = screen.pagerAdapter.getFragmentAt(0);
        SignedIn.waitFor(() -> hits(names).size() == 1);
        RecyclerView list = names.getView().findViewById(R.id.recycler_view2);
        NodeModel hit = (NodeModel) ((BaseViewHolder<?>) list.getChildViewHolder(list.getChildAt(0))).getData();
        String shown = app.common.dialog.DateFormats.DATE_TIME.format(new java.util.Date(hit.modifyTime * 1000L));   // as a file list row shows it
        SignedIn.shownWith((android.widget.TextView) list.getChildAt(0).findViewById(R.id.tv_file_time), shown);
    }

    @Test
    public void anEmptyWordAsksForOneAndKeepsThePreSearchHint() {
        FileSearchActivity screen = openSearch(0);
        View before = screen.pagerAdapter.getFragmentAt(0).getView().findViewById(R.id.layout_before);
        assertEquals(View.VISIBLE, before.getVisibility());
        List<CharSequence> toasts = new ArrayList<>();
        ToastUtils.setToaster((context, text, type) -> toasts.add(text));
        search(screen, "   ");
        assertEquals(Arrays.asList(screen.getString(R.string.please_input_search_keyword)), toasts);
        SignedIn.settle(300);
        assertEquals(View.VISIBLE, before.getVisibility());
        assertTrue(hits(screen.pagerAdapter.getFragmentAt(0)).isEmpty());
    }

    @Test
    public void fullTextSearchIsOfferedOnlyToAccountsThatHaveIt() {
        FeedShareSafeBoxMethods.allowFullText(session.server, session.account);
        SignedIn.Answer<UserDetail> refreshed = new SignedIn.Answer<>();
        app.account.AccountManager.getInstance().getUserService().fetchUser(refreshed);
        refreshed.value();

        FileSearchActivity screen = openSearch(0);
        assertEquals(2, screen.pagerAdapter.getCount());
        screen.viewPager.setCurrentItem(1);
        SignedIn.settle(300);
        search(screen, "office");
        SearchFragment2 text = (SearchFragment2) screen.pagerAdapter.getFragmentAt(1);
        SignedIn.waitFor(() -> text.resultList.size() == 1);
        assertEquals("/docs/budget-2026.txt", text.resultList.get(0).filePath);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // drawn as on a device: the tick's art shows at once
    public void aHitOpensInItsFolder() {
        FileSearchActivity screen = openSearch(0);
        screen.searchEditText.setText("2026");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));   // the search as one types runs 500 ms after the typing
        Fragment names = screen.pagerAdapter.getFragmentAt(0);
        SignedIn.waitFor(() -> hits(names).size() == 1);
        RecyclerView list = names.getView().findViewById(R.id.recycler_view2);
        android.widget.CheckBox box = list.getChildAt(0).findViewById(R.id.check_box);
        SignedIn.tapShown(box);
        SignedIn.assertTicked(box);

        // the bottom menu bar the tick shows: "more", then "open in folder"
        tap(screen, "更多");
        tap(screen, screen.getString(R.string.open_item_in_folder));
        SearchJump2FolderActivity folder = SignedIn.next(screen, SearchJump2FolderActivity.class);
        SignedIn.waitFor(() -> folder.listFragment.getFileListFragment() != null
                && shown(folder.listFragment.getFileListFragment()).contains("/docs/notes.txt"));
        SignedIn.waitFor(() -> SignedIn.findText(folder.getWindow().getDecorView(), "notes.txt") != null);   // its row is on the screen
        SignedIn.shownWith(SignedIn.findText(folder.getWindow().getDecorView(), "notes.txt"), "notes.txt");
    }

    /** Taps the shown menu entry titled text (the row around the title takes the tap). */
    static void tap(FileSearchActivity screen, String text) {
        SignedIn.shownWith(SignedIn.findText(screen.getWindow().getDecorView(), text), text);
        SignedIn.clickText(screen.getWindow().getDecorView(), text);
        SignedIn.settle(100);
    }

}
