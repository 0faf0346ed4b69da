package com.qihoo.cloudisk.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.base.SplashActivity;
import com.qihoo.cloudisk.function.main.MainActivity;
import com.qihoo.cloudisk.upload.file.UploadFileActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.account4.SignedIn;
import app.common.dialog.ToastUtils;
import app.media.UploadEntryDialog;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;
import net.dalvebex.TrackedRequestBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;

/** The rules a share from another app and the upload menu go through. */
@RunWith(RobolectricTestRunner.class)
public class UploadRulesTest {

    Application context;
    SignedIn session;
    final List<CharSequence> toasts = new ArrayList<>();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        if (session != null) session.close();
    }

    void signIn(boolean paying) throws Exception {
        // the server keeps a paid order for the whole run: a paying account has its own qid
        session = paying ? SignedIn.startPaying("7102") : SignedIn.start("7101");
        ToastUtils.setToaster((c, text, type) -> toasts.add(text));
    }

    File file(String name) throws Exception {
        File file = new File(context.getExternalFilesDir(null), name);
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        return file;
    }

    static ThirdPartUploadActivity share(Intent intent) {
        return Robolectric.buildActivity(ThirdPartUploadActivity.class, intent).setup().get();
    }

    @Test
    public void aShareListsTheReadableFilesAndRefusesTheAppsOwnData() throws Exception {
        signIn(true);
        ArrayList<Uri> uris = new ArrayList<>(Arrays.asList(Uri.fromFile(file("a.txt")), Uri.fromFile(file("b.txt")),
                Uri.fromFile(new File(context.getExternalFilesDir(null), "gone.txt"))));
        ThirdPartUploadActivity several = share(new Intent(context, ThirdPartUploadActivity.class)
                .setAction(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris));
        // the missing file is named, the two files wait for upload
        assertEquals(2, several.files.size());
        assertEquals(context.getString(R.string.third_part_error_file_one, "gone.txt"), several.errorFilesName.getText().toString());
        assertEquals(context.getString(R.string.third_part_open_multi_files_tips, 2), several.multiFilesTips.getText().toString());
        assertEquals("上传(2)", ((android.widget.TextView) several.uploadPathBar.findViewById(R.id.upload_button)).getText().toString());

        File secret = new File(context.getFilesDir(), "session.db");
        Files.write(secret.toPath(), new byte[] {9});
        ThirdPartUploadActivity own = share(new Intent(context, ThirdPartUploadActivity.class)
                .setAction(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(secret)));
        assertTrue(own.isFinishing());
    }

    @Test
    public void onTheTrialAShareIsUploadedPastTheFirstTenGigabytes() throws Exception {
        cloudserver.MeMethods.freeTrialForTest("7103");   // the trial's package holds 100 GB
        session = SignedIn.start("7103");
        cloudserver.UploadMethods.fillForTest(session.server, session.account, 10L * 1024 * 1024 * 1024);
        SignedIn.network(android.net.ConnectivityManager.TYPE_WIFI);
        ThirdPartUploadActivity upload = share(new Intent(context, ThirdPartUploadActivity.class)
                .setAction(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file("a.txt"))));
        SignedIn.tapShown(upload.uploadPathBar.findViewById(R.id.upload_button));
        SignedIn.waitFor(() -> session.server.exists(session.account, "/a.txt"));
    }

    @Test
    public void aShareNeedsASignedInPayingUser() throws Exception {
        app.account.AccountManager.getInstance().reset();
        Intent send = new Intent(context, ThirdPartUploadActivity.class).setAction(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file("a.txt")));
        ThirdPartUploadActivity signedOut = share(send);
        Intent login = shadowOf(signedOut).getNextStartedActivityForResult().intent;
        assertEquals(SplashActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(SplashActivity.ACTION_PICK_LOGIN, login.getAction());
        assertFalse(signedOut.isFinishing()); // the share waits for the login

        signIn(false);
        ThirdPartUploadActivity unpaid = share(send);
        assertTrue(toasts.contains(context.getString(R.string.third_part_buy_vip)));
        assertTrue(unpaid.isFinishing());
    }

    @Test
    public void aShareMadeWhileSignedOutIsUploadedOnceTheUserHasSignedIn() throws Exception {
        app.account.AccountManager.getInstance().reset();
        ThirdPartUploadActivity upload = share(new Intent(context, ThirdPartUploadActivity.class)
                .setAction(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file("a.txt"))));
        Intent login = shadowOf(upload).getNextStartedActivityForResult().intent;
        signIn(true);
        SignedIn.network(android.net.ConnectivityManager.TYPE_WIFI);
        // the login ends without a result of its own: the share screen gets a cancel and reads the account
        shadowOf(upload).receiveResult(login, android.app.Activity.RESULT_CANCELED, null);
        assertFalse(upload.isFinishing());
        SignedIn.tapShown(upload.uploadPathBar.findViewById(R.id.upload_button));
        SignedIn.waitFor(() -> session.server.exists(session.account, "/a.txt"));
    }

    @Test
    public void theUploadMenuNeedsAWritableFolderAndTheSharedSpaceASubfolder() throws Exception {
        signIn(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NodeModel readOnly = new NodeModel();
        readOnly.filePath = "/team/";
        readOnly.permission = 0;
        new UploadEntryDialog(main, 2, readOnly).show();
        assertTrue(toasts.contains(context.getString(R.string.upload_no_permission)));
        assertEquals(null, main.getWindow().getDecorView().findViewById(R.id.all_file));

        // the shared space's root takes no files: the picker's upload asks for a folder first
        UploadFileActivity.start(main, 2, NodeModel.SHARE_ROOT_NODE);
        UploadFileActivity picker = Robolectric.buildActivity(UploadFileActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        SignedIn.waitFor(() -> picker.listView.findViewHolderForAdapterPosition(0) != null);
        picker.listView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.edit_button).performClick();
        assertEquals(1, picker.adapter.getSelectedCount());
        SignedIn.tapShown(picker.uploadPathBar.findViewById(R.id.upload_button));
        assertTrue(toasts.contains(context.getString(R.string.select_or_new_a_share_folder)));
        assertEquals(SelectUploadPathActivity.class.getName(),
                shadowOf(picker).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void aBlockBodyWrittenAgainOnARetryGoesToTheNewConnection() throws Exception {
        TrackedRequestBody body = new TrackedRequestBody(
                RequestBody.create(MediaType.parse("application/octet-stream"), "block"));
        body.writeTo(new Buffer());
        Buffer retry = new Buffer();
        body.writeTo(retry);
        assertEquals("block", retry.readUtf8());
    }
}
