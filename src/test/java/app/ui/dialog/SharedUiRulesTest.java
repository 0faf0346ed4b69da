package app.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.common.recycler.BaseViewHolder;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.utils.log.LogUtil;
import com.qihoo.cloudisk.widget.dialog.ListDialogAdapter;
import com.privelin.widget.GridView;
import com.privelin.widget.IRadioGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Rules of the shared dialogs, list adapter and helpers that the screens' jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SharedUiRulesTest {

    private Activity activity() {
        Activity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        a.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        return a;
    }

    @Test
    public void tripleDialogHidesZeroButtonsAndDismissesBeforeListener() {
        Activity activity = activity();
        final boolean[] okRanAfterDismiss = {false};
        final Dialog[] holder = new Dialog[1];
        Dialog dialog = DialogUtils.createTripleButtonDialog(activity, "t", "msg",
                R.string.multi_status_empty_msg, v -> okRanAfterDismiss[0] = !holder[0].isShowing(),
                0, null, 0, null, false, null);
        holder[0] = dialog;
        assertTrue(dialog.isShowing());
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_neutral).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.message_extra).getVisibility());

        dialog.findViewById(R.id.btn_ok).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(okRanAfterDismiss[0]);
    }

    @Test
    public void multiTypeAdapterBindsRegisteredTypesAndRefusesUnknownOnes() {
        Activity activity = activity();
        ListDialogAdapter adapter = new ListDialogAdapter(activity);
        adapter.addAllTyped(0, Arrays.asList("first", "second"));
        FrameLayout parent = new FrameLayout(activity);

        BaseViewHolder holder = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(holder, 1);
        assertEquals("second", holder.getData());
        assertEquals("second", ((TextView) holder.getView(R.id.text_view)).getText().toString());

        assertNull(adapter.onCreateViewHolder(parent, 7));
        try {
            adapter.getData(2);
            throw new AssertionError("position past the end must throw");
        } catch (RuntimeException expected) {
            assertEquals("Can't get data.", expected.getMessage());
        }
    }

    @Test
    public void statusViewRetryGoesToButtonOrWholeErrorView() {
        Activity activity = activity();
        View root = android.view.LayoutInflater.from(activity).inflate(R.layout.activity_recycle_bin, null);
        com.qihoo.cloudisk.widget.MultiStatusView status = root.findViewById(R.id.layout_status);
        final int[] retries = {0};
        View.OnClickListener retry = v -> retries[0]++;

        status.showErrorWithRetry(-1, "down", R.string.multi_status_empty_msg, retry);
        View button = status.errorView.findViewById(R.id.multi_status_error_retry);
        assertEquals(View.VISIBLE, status.errorView.getVisibility());
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals("down", ((TextView) status.errorView.findViewById(R.id.multi_status_error_msg)).getText().toString());
        assertFalse(status.errorView.performClick());
        button.performClick();
        assertEquals(1, retries[0]);

        status.showErrorWithListener(-1, null, retry);
        assertEquals(View.GONE, button.getVisibility());
        assertTrue(status.errorView.performClick());
        assertEquals(2, retries[0]);
    }

    @Test
    public void logTimerKeepsFirstStartAndReportsMissingTimers() throws Exception {
        assertEquals(-1, LogUtil.elapsedSince("never-started"));
        LogUtil.startTimer("t");
        Thread.sleep(20);
        LogUtil.startTimer("t");
        assertTrue(LogUtil.elapsedSince("t") >= 20);
    }

    @Test
    public void radioGroupCheckTellsTheListenerOnceWithTheNewId() {
        Activity activity = activity();
        IRadioGroup group = new IRadioGroup(activity);
        RadioButton first = new RadioButton(activity);
        RadioButton second = new RadioButton(activity);
        first.setId(View.generateViewId());
        second.setId(View.generateViewId());
        group.addView(first);
        group.addView(second);
        List<Integer> told = new ArrayList<>();
        group.setOnCheckedChangeListener((g, id) -> told.add(id));

        group.check(first.getId());
        group.check(second.getId());
        assertEquals(Arrays.asList(first.getId(), second.getId()), told);
        assertFalse(first.isChecked());
        assertTrue(second.isChecked());
        assertEquals(second.getId(), group.getCheckedRadioButtonId());
    }

    @Test
    public void radioGroupWithSameCheckTellsANewPickOnceAndARepeatTapAgain() {
        Activity activity = activity();
        IRadioGroup group = new IRadioGroup(activity);
        RadioButton first = new RadioButton(activity);
        group.addView(first);
        group.setSameCheckedEnable(true);
        List<Integer> told = new ArrayList<>();
        group.setOnCheckedChangeListener((g, id) -> told.add(id));

        first.performClick();
        first.performClick();
        assertEquals(Arrays.asList(first.getId(), first.getId()), told);
    }

    @Test
    public void radioGroupButtonUncheckedByTheAppLeavesNoneChecked() {
        Activity activity = activity();
        IRadioGroup group = new IRadioGroup(activity);
        RadioButton first = new RadioButton(activity);
        group.addView(first);
        group.check(first.getId());

        first.setChecked(false);
        assertEquals(-1, group.getCheckedRadioButtonId());
    }

    @Test
    public void gridShowsEveryItemOnceWhenAnItemTakesAWholeRow() {
        Activity activity = activity();
        GridView grid = new GridView(activity);
        grid.setNumColumns(2);
        grid.setAdapter(new BaseAdapter() {
            @Override public int getCount() { return 5; }
            @Override public Object getItem(int position) { return position; }
            @Override public long getItemId(int position) { return position; }
            @Override public int getViewTypeCount() { return 2; }
            @Override public int getItemViewType(int position) { return position == 0 ? 1 : 0; }
            @Override public View getView(int position, View convertView, ViewGroup parent) {
                TextView text = new TextView(parent == null ? activity : parent.getContext());
                text.setText(String.valueOf(position));
                return text;
            }
        });

        List<String> shown = new ArrayList<>();
        for (int row = 0; row < grid.rowAdapter.getCount(); row++) {
            View view = grid.rowAdapter.getView(row, null, grid);
            if (view instanceof TextView) {
                shown.add(((TextView) view).getText().toString());
                continue;
            }
            ViewGroup cells = (ViewGroup) view;
            for (int i = 0; i < cells.getChildCount(); i++) {
                if (cells.getChildAt(i).getVisibility() == View.VISIBLE) {
                    shown.add(((TextView) cells.getChildAt(i)).getText().toString());
                }
            }
        }
        assertEquals(Arrays.asList("0", "1", "2", "3", "4"), shown);
    }
}
