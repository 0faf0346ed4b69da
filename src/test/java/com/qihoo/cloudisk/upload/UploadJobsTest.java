package com.qihoo.cloudisk.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.function.main.MainActivity;
import com.qihoo.cloudisk.upload.file.UploadFileActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import app.account4.SignedIn;
import app.file.ui.FileListFragment2;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;

/** Part C: uploads started from the main screen's upload button, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UploadJobsTest {

    SignedIn session;
    Application context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        session = SignedIn.start("7001");
        // uploads are for paying companies (VipExpiryStep; the billing stand-in says unpaid, the test says otherwise)
        app.account.AccountManager.getInstance().getCurrentUser().getUserDetail().vip = true;
    }

    @After
    public void tearDown() {
        session.close();
    }

    /** The phone joins a network (type TYPE_WIFI or TYPE_MOBILE); the system announces it (the transfers start on it). */
    void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The phone's storage root (what the file picker lists first). */
    File storageRoot() {
        String path = context.getExternalFilesDirs(null)[0].getAbsolutePath();
        return new File(path.substring(0, path.indexOf("/Android/data/")));
    }

    File localFile(File dir, String name, int size) throws Exception {
        byte[] content = new byte[size];
        new Random(size).nextBytes(content);
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), content);
        return file;
    }

    /** The main screen on the Files tab, opened into folder (a path of the cloud). */
    MainActivity mainIn(String folder) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FileListFragment2 files = (FileListFragment2) main.getTabHelper().getCurrentFragment();
        SignedIn.waitFor(() -> files.getFileListFragment() != null && node(files, folder) != null);
        files.openNode(node(files, folder));
        SignedIn.waitFor(() -> folder.equals(files.getCurrentNode().filePath));
        return main;
    }

    static NodeModel node(FileListFragment2 files, String path) {
        for (NodeModel n : files.getFileListFragment().fileListView.adapter.getDataList()) {
            if (path.equals(n.filePath)) return n;
        }
        return null;
    }

    /** Presses the upload button and an entry of the upload menu; returns the screen it starts. */
    static Intent uploadMenu(MainActivity main, int entry) {
        main.findViewById(R.id.btn_upload).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.getWindow().getDecorView().findViewById(entry).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity();
    }

    static void clickRow(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void aFileFromPhoneStorageIsUploadedIntoTheOpenFolder() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        session.server.mkdirs(session.account, "/docs");
        File file = localFile(new File(storageRoot(), "Reports"), "q3.bin", 700000);
        MainActivity main = mainIn("/docs/");

        Intent open = uploadMenu(main, R.id.all_file);
        assertEquals(UploadFileActivity.class.getName(), open.getComponent().getClassName());
        UploadFileActivity picker = Robolectric.buildActivity(UploadFileActivity.class, open).setup().get();
        SignedIn.waitFor(() -> picker.adapter.getItemCount() > 0);
        clickRow(picker.listView, 0);   // the storage root
        SignedIn.waitFor(() -> SignedIn.findText(picker.listView, "Reports") != null);
        SignedIn.clickText(picker.listView, "Reports");
        SignedIn.waitFor(() -> SignedIn.findText(picker.listView, "q3.bin") != null);
        SignedIn.clickText(picker.listView, "q3.bin");
        assertEquals(1, picker.adapter.getSelectedCount());
        picker.uploadPathBar.findViewById(R.id.upload_button).performClick();

        SignedIn.waitFor(() -> session.server.exists(session.account, "/docs/q3.bin"));
        assertArrayEquals(Files.readAllBytes(file.toPath()), session.server.fileContent(session.account, "/docs/q3.bin"));
    }
}
