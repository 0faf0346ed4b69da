package app.account4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.function.main.MainActivity;
import com.qihoo.cloudisk.function.mine.SettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Part N: the Me tab of the main screen shows the signed-in account and its storage, and opens its entries. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

    SignedIn session;

    @Before
    public void setUp() throws Exception {
        session = SignedIn.start("6001");
    }

    @After
    public void tearDown() {
        session.close();
    }

    @Test
    public void theMeTabShowsTheAccountAndOpensSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getTabHelper().selectTabAt(4);
        SignedIn.settle(1500);
        AccountFragment me = (AccountFragment) main.getTabHelper().getCurrentFragment();
        SignedIn.waitFor(() -> me.getView() != null
                && SignedIn.findText(me.getView(), session.account.name) != null);

        TextView deadline = me.getView().findViewById(R.id.selfinfo_deadline);
        assertEquals(main.getString(R.string.mine_not_buy), deadline.getText().toString());
        assertNotNull(me.getView().findViewById(R.id.tv_size_info));

        me.getView().findViewById(R.id.btnSetting).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
    }
}
