package com.qihoo.cloudisk.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.qihoo.cloudisk.function.main.MainActivity;
import com.qihoo.cloudisk.sdk.core.transport.uploaded.model.LocalFile;
import com.qihoo.cloudisk.upload.local.state.view.album.UploadAlbumActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import app.account4.SignedIn;
import cloudserver.MeMethods;

/** Feedback from the Me tab: text and a picture picked from the phone reach the feedback server; no text, nothing sent. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackScreenTest {

    @Test
    public void feedbackWithAPictureIsSentFromTheMeTab() throws Exception {
        try (SignedIn s = SignedIn.start("6901")) {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            SignedIn.tapMeRow(main, "意见反馈");
            FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class,
                    shadowOf(main).getNextStartedActivity()).setup().get();

            // the picture comes from the album picker
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
            SignedIn.tapShown(feedback.addPicView);
            ShadowActivity.IntentForResult pick = shadowOf(feedback).getNextStartedActivityForResult();
            assertEquals(UploadAlbumActivity.class.getName(), pick.intent.getComponent().getClassName());
            File picture = new File(feedback.getCacheDir(), "screen-6901.png");
            try (FileOutputStream out = new FileOutputStream(picture)) {
                out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
            }
            Intent picked = new Intent().putExtra("extra.pic",
                    new LocalFile(picture.getName(), picture.length(), picture.getAbsolutePath(), picture.lastModified()));
            shadowOf(feedback).receiveResult(pick.intent, 70, picked);
            assertEquals(2, feedback.imageContainer.getChildCount()); // the picture and the add button

            int filesBefore = MeMethods.FEEDBACK_FILES.size();
            feedback.contentEdit.setText("Uploads stall at 99% (6901)");
            SignedIn.clickText(feedback.getWindow().getDecorView(), "提交");
            SignedIn.waitFor(feedback::isFinishing);
            assertTrue(MeMethods.FEEDBACK.get(MeMethods.FEEDBACK.size() - 1).endsWith("Uploads stall at 99% (6901)"));
            assertTrue(MeMethods.FEEDBACK_FILES.subList(filesBefore, MeMethods.FEEDBACK_FILES.size()).contains("img1.png"));
        }
    }

    @Test
    public void feedbackWithoutTextIsNotSent() throws Exception {
        try (SignedIn s = SignedIn.start("6902")) {
            FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
            int sent = MeMethods.FEEDBACK.size();
            feedback.contentEdit.setText("   ");
            SignedIn.clickText(feedback.getWindow().getDecorView(), "提交");
            SignedIn.settle(500);
            assertFalse(feedback.isFinishing());
            assertEquals(sent, MeMethods.FEEDBACK.size());
        }
    }
}
