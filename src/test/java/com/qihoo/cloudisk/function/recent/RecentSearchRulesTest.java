package com.qihoo.cloudisk.function.recent;

import static com.qihoo.cloudisk.function.search.SearchScreenTest.hits;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.function.main.MainActivity;
import com.qihoo.cloudisk.function.search.FileSearchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import androidx.fragment.app.Fragment;

import app.account4.SignedIn;
import app.pdf.ui.model.GroupItem;

/** Recent and search rules: a group the server no longer has, and replies for a word the user has since changed. */
@RunWith(RobolectricTestRunner.class)
public class RecentSearchRulesTest {

    SignedIn session;

    @Before
    public void setUp() throws Exception {
        session = SignedIn.start("7301");
        session.server.putFile(session.account, "/docs/budget.txt", "b".getBytes("UTF-8"));
        session.server.putFile(session.account, "/docs/notes.txt", "n".getBytes("UTF-8"));
    }

    @After
    public void tearDown() {
        session.close();
    }

    @Test
    public void aGroupTheServerNoLongerHasShowsItsErrorWithTheCode() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GroupItem gone = new Gson().fromJson("{\"gid\":\"g9_1\",\"count\":4}", GroupItem.class);
        Intent open = new Intent(main, RecentCollectionActivity.class).putExtra("extras.group_recent_item", gone);
        RecentCollectionActivity collection = Robolectric.buildActivity(RecentCollectionActivity.class, open).setup().get();
        SignedIn.waitFor(() -> collection.contentFragment.statusView.errorView != null
                && collection.contentFragment.statusView.errorView.getVisibility() == View.VISIBLE);
        TextView message = collection.contentFragment.statusView.errorView.findViewById(R.id.multi_status_error_msg);
        assertEquals("no such group: g9_1(3001)", message.getText().toString());
    }

    @Test
    public void aReplyForAWordTheUserHasSinceChangedIsDropped() {
        Intent open = new Intent(Robolectric.buildActivity(MainActivity.class).setup().get(), FileSearchActivity.class);
        FileSearchActivity screen = Robolectric.buildActivity(FileSearchActivity.class, open).setup().get();
        screen.searchEditText.setText("budget");
        screen.searchEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        screen.searchEditText.setText("notes"); // before the first answer is in
        screen.searchEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Fragment names = screen.pagerAdapter.getFragmentAt(0);
        SignedIn.waitFor(() -> !hits(names).isEmpty());
        SignedIn.settle(500);
        assertEquals(Arrays.asList("/docs/notes.txt"), hits(names));
    }
}
