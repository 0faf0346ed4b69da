package com.qihoo.cloudisk.function.trial;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.function.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.account4.SignedIn;

/** The main screen offers a new user the free trial; taking it opens the success screen, once only. */
@RunWith(RobolectricTestRunner.class)
public class FreeTrialOfferTest {

    SignedIn session;

    @Before
    public void setUp() throws Exception {
        session = SignedIn.start("6401");
    }

    @After
    public void tearDown() {
        session.close();
    }

    @Test
    public void theNewUsersTrialIsTakenOnce() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SignedIn.settle(1500);
        Intent offer = SignedIn.started(NewUserGetFreeTrialDialogActivity.class);
        assertNotNull("the trial is offered", offer);

        NewUserGetFreeTrialDialogActivity dialog =
                Robolectric.buildActivity(NewUserGetFreeTrialDialogActivity.class, offer).setup().get();
        int days = ((com.qihoo.cloudisk.function.trial.net.CanFreeTrialModel) offer.getSerializableExtra("FreeTrialModel")).days;
        SignedIn.assertAbove(dialog.findViewById(R.id.tv_desc), dialog.findViewById(R.id.btn_buy)); // the offer, then its buttons
        SignedIn.shownWith(dialog.findViewById(R.id.btn_try), dialog.getString(R.string.free_trail_for_30_days, days)).performClick();
        SignedIn.settle(1500);
        Intent granted = SignedIn.started(FreeUseSuccessActivity.class);
        assertNotNull("the trial is granted", granted);
        FreeUseSuccessActivity success = SignedIn.open(FreeUseSuccessActivity.class, granted);
        SignedIn.assertAbove(success.findViewById(R.id.title_bar), success.findViewById(R.id.layout_package));
        SignedIn.assertAbove(success.findViewById(R.id.tv_deadline), success.findViewById(R.id.btn_use));
        SignedIn.shownWith(success.findViewById(R.id.btn_use), "Start using").performClick();
        assertTrue(success.isFinishing());

        NewUserGetFreeTrialDialogActivity again =
                Robolectric.buildActivity(NewUserGetFreeTrialDialogActivity.class, offer).setup().get();
        SignedIn.tapShown(again.findViewById(R.id.btn_try));
        SignedIn.settle(1500);
        assertNull("a second trial is refused", SignedIn.started(FreeUseSuccessActivity.class));
    }
}
