package com.qihoo.cloudisk.function.recent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.qihoo.cloudisk.R;

import com.qihoo.cloudisk.function.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import androidx.recyclerview.widget.RecyclerView;

import app.account4.SignedIn;
import app.common.recycler.HeaderFooterAdapter;
import app.britelin.moremenu.MenuItemData;
import app.ui.dialog.CustomDialog;
import app.pdf.ui.model.BaseItem;
import app.pdf.ui.model.GroupItem;
import app.pdf.ui.model.NodeItem;
import app.pdf.ui.model.TimeHeaderItem;
import app.recent.ui.RecentFragment;

/** The Recent tab lists recent uploads grouped by time, opens a group, hides an item, acts on a ticked file. */
@RunWith(RobolectricTestRunner.class)
public class RecentTabTest {

    SignedIn session;

    @Before
    public void setUp() throws Exception {
        session = SignedIn.start("7001");
        for (int i = 0; i < 5; i++) {
            session.server.putFile(session.account, "/pics/p" + i + ".jpg", ("img" + i).getBytes("UTF-8"));
        }
        session.server.putFile(session.account, "/docs/plan.txt", "plan".getBytes("UTF-8"));
    }

    @After
    public void tearDown() {
        session.close();
    }

    static List<String> shown(RecentFragment recent) {
        List<String> out = new ArrayList<>();
        for (BaseItem item : recent.recentAdapter.getItems2()) {
            if (item instanceof TimeHeaderItem) out.add("header");
            else if (item instanceof GroupItem) out.add("group:" + ((GroupItem) item).getCount());
            else if (item instanceof NodeItem) out.add(((NodeItem) item).getNode().filePath);
        }
        return out;
    }

    static RecentFragment recentTab(MainActivity main) {
        main.getTabHelper().selectTabAt(1);
        SignedIn.settle(300);
        RecentFragment recent = (RecentFragment) main.getTabHelper().getCurrentFragment();
        SignedIn.waitFor(() -> recent.recentAdapter != null && shown(recent).contains("/docs/plan.txt"));
        return recent;
    }

    @Test
    public void theRecentTabGroupsUploadsAndOpensAGroup() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecentFragment recent = recentTab(main);
        List<String> rows = shown(recent);
        assertEquals("header", rows.get(0));
        assertTrue(rows.toString(), rows.contains("group:5"));

        click(recent, rows.indexOf("group:5"), 0);
        RecentCollectionActivity collection = SignedIn.next(main, RecentCollectionActivity.class);
        SignedIn.waitFor(() -> collection.contentFragment.recentAdapter != null
                && shown(collection.contentFragment).contains("/pics/p0.jpg"));
        assertEquals(5, shown(collection.contentFragment).stream().filter(s -> s.startsWith("/pics/")).count());
    }

    @Test
    public void aTickedFileIsHiddenFromTheFeed() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecentFragment recent = recentTab(main);
        click(recent, shown(recent).indexOf("/docs/plan.txt"), R.id.file_item_cb);
        assertTrue(recent.moreMenus.isShowing());
        recent.moreMenus.onMenuItemClick(0, new MenuItemData(22, 0, main.getString(R.string.item_hide)));
        SignedIn.waitFor(() -> !shown(recent).contains("/docs/plan.txt"));

        recent.loadData(); // the server keeps it hidden
        SignedIn.settle(500);
        SignedIn.waitFor(() -> shown(recent).contains("group:5"));
        assertFalse(shown(recent).contains("/docs/plan.txt"));
    }

    @Test
    public void aTickedFileIsDeletedThroughTheFileMenu() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecentFragment recent = recentTab(main);
        click(recent, shown(recent).indexOf("/docs/plan.txt"), R.id.file_item_cb);
        recent.moreMenus.onMenuItemClick(0, new MenuItemData(4, 0, "delete"));
        ((CustomDialog) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        SignedIn.waitFor(() -> !session.server.exists(session.account, "/docs/plan.txt")
                && !shown(recent).contains("/docs/plan.txt"));
    }

    @Test
    public void aRowMovedInTheFeedIsMovedOnTheList() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecentFragment recent = recentTab(main);
        List<String> events = new ArrayList<>();
        recent.recyclerView.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeMoved(int from, int to, int count) {
                events.add("moved " + from + " " + to);
            }

            @Override
            public void onItemRangeChanged(int start, int count, Object payload) {
                events.add("changed " + start + " " + count);
            }
        });
        List<BaseItem> items = new ArrayList<>(recent.recentAdapter.getItems2());
        int last = items.size() - 1;
        items.add(1, items.remove(last));
        recent.recentAdapter.setItems(items);
        recent.recentAdapter.notifyItemMoved(last, 1);

        int headers = ((HeaderFooterAdapter<?>) recent.recyclerView.getAdapter()).getHeaderCount();
        assertEquals(Arrays.asList("moved " + (last + headers) + " " + (1 + headers)), events);
    }

    /** A tap on the row at position (or on its view viewId). */
    static void click(RecentFragment recent, int position, int viewId) {
        recent.recyclerView.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        View row = recent.recyclerView.findViewHolderForAdapterPosition(position).itemView;
        (viewId == 0 ? row : row.findViewById(viewId)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
