package com.qihoo.cloudisk.contact;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.qihoo.cloudisk.R;
import com.qihoo360.mobilesafe.businesscard.util.IoStreamUtils;
import com.qihoo360.mobilesafe.businesscard.util.SecurityUtil;
import com.qihoo360.mobilesafe.businesscard.util.ZipUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.businesscard.restore.ContactApiClient;
import app.businesscard.restore.ContactListResponse;
import app.businesscard.restore.ContactRecord;
import app.account4.SignedIn;
import app.manager.GlobalManager;
import app.ui.dialog.CustomDialog;
import cloudserver.CloudServer;
import com.qihoo.cloudisk.base.SplashActivity;
import app.account2.SessionManager;
import cloud.galrotro.sync.UploadedSyncCache;

/**
 * Contacts jobs from their screens against the server stand-in and an in-memory contacts provider:
 * back up the phone's contacts, restore a backup version (its contacts appear in the provider) and
 * delete versions.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactJobsTest {
    CloudServer server;
    CloudServer.Account account;
    Application app;
    SignedIn signedIn;
    FakeContactsProvider contacts;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        app = RuntimeEnvironment.getApplication();
        cloud.galrotro.sync.NodeSourceImpl.instance = null; // a client of this test's server
        account = server.addUser("6001", "e6001", "owner");
        signedIn = SignedIn.start(server, account);
        // then the program starts from the splash with that session
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        SignedIn.waitFor(() -> !splash.get().loggingIn && GlobalManager.getInstance().isLoggedIn());
        ContactApiClient.instance = null;
        contacts = Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
    }

    @After
    public void tearDown() {
        SessionManager.logout(app);
        UploadedSyncCache.syncs.clear();
        signedIn.close();
    }

    List<ContactRecord> versions() {
        SignedIn.Answer<ContactListResponse> list = new SignedIn.Answer<>();
        ContactApiClient.getInstance().listContacts(list, account.qid, account.eid);
        return list.value().contacts;
    }

    /** A backup file as the backup screen makes one (vCards, gzip, MD5 first, DES with key), uploaded as a version. */
    String uploadVersion(String vcards, String key) throws Exception {
        File plain = File.createTempFile("contacts", ".vcf");
        File gz = File.createTempFile("contacts", ".gz");
        File sealed = File.createTempFile("contacts", ".dat");
        Files.write(plain.toPath(), vcards.getBytes(StandardCharsets.UTF_8));
        ZipUtil.GzipOneFile(plain, gz);
        IoStreamUtils.insertToFile(gz.getAbsolutePath(), 0L, SecurityUtil.getFileMD5(gz.getAbsolutePath()));
        SecurityUtil.desEncryptFile(gz.getAbsolutePath(), sealed.getAbsolutePath(), key);
        SignedIn.Answer<ContactRecord> rec = new SignedIn.Answer<>();
        ContactApiClient.getInstance().uploadContact(rec, account.qid, account.eid, sealed.getAbsolutePath());
        return rec.value().txlVersion;
    }

    int phoneRows(String number) {
        try (Cursor c = app.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[] {"_id"},
                "mimetype=? and data1=?", new String[] {ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, number}, null)) {
            return c.getCount();
        }
    }

    @Test
    public void aBackupOfThePhonesContactsIsAVersionOnTheServerThatRestoresIntoAnEmptyPhone() throws Exception {
        contacts.addContact("Ann Lee", "13800000001");
        contacts.addContact("Bob", "13800000002");
        ActivityController<ContactBackupActivity> screen = Robolectric.buildActivity(ContactBackupActivity.class).setup();

        SignedIn.tapShown(screen.get().findViewById(R.id.big_circle));

        SignedIn.waitFor(() -> screen.get().backupSuccessImage.getVisibility() == View.VISIBLE);
        assertEquals(1, versions().size());

        // a phone without contacts restores the version the app made
        contacts = Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
        restoreTheOnlyVersion();
        assertEquals(1, phoneRows("13800000001"));
        assertEquals(1, phoneRows("13800000002"));
    }

    @Test
    public void theBackupReportsTheContactsItsUploadHolds() throws Exception {
        contacts.addContact("Ann Lee", "13800000001");
        contacts.addContact("Bob", "13800000002");
        ContactBackupActivity screen = Robolectric.buildActivity(ContactBackupActivity.class).setup().get();
        SignedIn.tapShown(screen.findViewById(R.id.big_circle));
        SignedIn.waitFor(() -> "成功备份2人".contentEquals(screen.backupInfoText.getText()));
    }

    /** Restores the listed version from its row: restore button, then the confirm dialog's OK. */
    ContactRestoreActivity restoreTheOnlyVersion() throws Exception {
        ActivityController<ContactRestoreActivity> screen = Robolectric.buildActivity(ContactRestoreActivity.class).setup();
        SignedIn.waitFor(() -> screen.get().adapter.getItemCount() == 1);
        RecyclerView list = screen.get().findViewById(R.id.recycler_view);

        SignedIn.tapShown(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_restore));
        SignedIn.tapShown(((CustomDialog) ShadowDialog.getLatestDialog()).getPositiveButton());
        SignedIn.waitFor(() -> !screen.get().adapter.progressDialog.isShowing());
        return screen.get();
    }

    static final String TWO_CONTACTS = "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Lee;Ann\r\nFN:Ann Lee\r\nTEL;CELL:13800000001\r\nEND:VCARD\r\n"
            + "BEGIN:VCARD\r\nVERSION:2.1\r\nFN:Bob\r\nTEL;HOME:13800000002\r\nEND:VCARD\r\n";

    // rules the restore rests on

    @Test
    public void contactsAlreadyOnThePhoneAreNotAddedAgain() throws Exception {
        contacts.addContact("Bob", "13800000002");
        uploadVersion(TWO_CONTACTS, ContactBackupActivity.SEAL_KEY);

        restoreTheOnlyVersion();

        assertEquals(1, phoneRows("13800000001"));
        assertEquals(1, phoneRows("13800000002"));
    }

    @Test
    public void aVersionThatFailsItsChecksumIsNotRestored() throws Exception {
        // sealed with another key than the backup's, which the restore reads with
        uploadVersion(TWO_CONTACTS, "<DES_KEY>");

        restoreTheOnlyVersion();

        assertEquals(0, phoneRows("13800000001"));
        assertEquals(0, phoneRows("13800000002"));
    }

    @Test
    public void deletingVersionsRemovesThemFromTheServer() throws Exception {
        uploadVersion("BEGIN:VCARD\r\nVERSION:2.1\r\nFN:Ann\r\nEND:VCARD\r\n", ContactBackupActivity.SEAL_KEY);
        uploadVersion("BEGIN:VCARD\r\nVERSION:2.1\r\nFN:Bob\r\nEND:VCARD\r\n", ContactBackupActivity.SEAL_KEY);
        ActivityController<ContactRestoreActivity> screen = Robolectric.buildActivity(ContactRestoreActivity.class).setup();
        SignedIn.waitFor(() -> screen.get().adapter.getItemCount() == 2);

        screen.get().deleteVersions(new ArrayList<>(screen.get().adapter.getDataList()));

        SignedIn.waitFor(() -> versions().isEmpty());
    }
}
