package com.qihoo360.accounts.ui.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo.cloudisk.R;
import com.qihoo360.accounts.QihooAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.account.api.entry.AccountEntry;
import app.account4.SignedIn;
import cloudserver.CloudServer;
import com.qihoo.cloudisk.sdk.net.ApiHostOverride;
import cloudserver.AccountQrMethods;

/**
 * The account SDK's hosts that its entry opens: the QR-code log-in confirm (a web page waits on the
 * code the phone scanned; the signed-in account confirms or leaves it) and the overseas log-in.
 */
@RunWith(RobolectricTestRunner.class)
public class QrAndOverseasLoginTest {

    /** The confirm screen as the SDK entry opens it for a scanned code and the signed-in account. */
    private static QrcodeOkActivity openQrConfirm(String qrCode, String qid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QrcodeOkActivity.class);
        intent.putExtra("_quc_accounts_qr_code", qrCode);
        intent.putExtra("_quc_accounts_info", new QihooAccount("user" + qid, qid, "q-" + qid, "t-" + qid, true, new Bundle()));
        return Robolectric.buildActivity(QrcodeOkActivity.class, intent).setup().get();
    }

    private static String text(Activity screen) {
        return ((android.widget.TextView) screen.findViewById(R.id.qihoo_accounts_remind_txt)).getText().toString();
    }

    @Test
    public void theSignedInAccountConfirmsAQrCodeLogin() throws Exception {
        try (SignedIn s = SignedIn.start("10001")) {
            String qr = AccountQrMethods.newQrCode();
            QrcodeOkActivity screen = openQrConfirm(qr, "10001");
            String confirm = screen.getString(R.string.qihoo_accounts_scan_confirm_login);
            SignedIn.waitFor(() -> "scanned:10001".equals(AccountQrMethods.stateOf(qr)) && text(screen).startsWith("user10001")
                    && SignedIn.findText(screen.getWindow().getDecorView(), confirm) != null); // the scan's answer has reached the screen
            SignedIn.clickText(screen.getWindow().getDecorView(), confirm);
            SignedIn.waitFor(screen::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
            assertEquals("confirmed:10001", AccountQrMethods.stateOf(qr));
        }
    }

    @Test
    public void leavingTheConfirmSignsNothingInAndAnUnknownCodeIsRefused() throws Exception {
        try (SignedIn s = SignedIn.start("10002")) {
            String qr = AccountQrMethods.newQrCode();
            QrcodeOkActivity left = openQrConfirm(qr, "10002");
            SignedIn.waitFor(() -> "scanned:10002".equals(AccountQrMethods.stateOf(qr)));
            SignedIn.tapShown(left.findViewById(R.id.qihoo_accounts_top_back));
            assertEquals(Activity.RESULT_CANCELED, shadowOf(left).getResultCode());
            assertEquals("scanned:10002", AccountQrMethods.stateOf(qr));

            QrcodeOkActivity unknown = openQrConfirm("qrlogin://confirm?data=never-shown", "10002");
            SignedIn.waitFor(() -> text(unknown).equals("unknown QR code"));
            SignedIn.clickText(unknown.getWindow().getDecorView(), unknown.getString(R.string.qihoo_accounts_qrcode_re_scan));
            assertEquals(3, shadowOf(unknown).getResultCode());
        }
    }

    @Test
    public void theOverseasScreenLogsInByEmailAndPassword() throws Exception {
        CloudServer server = CloudServer.start();
        System.setProperty(ApiHostOverride.PROPERTY, "http://127.0.0.1:" + server.port());
        try {
            AccountEntry.register("ann@example.com", sdk.account.base.common.util.PasswordHasher.hash("secret-ann"));
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), OverseasLoginActivity.class);
            intent.putExtra("qihoo_account_overseas_login", new String[]{"mobilelogin", "emaillogin"});
            OverseasLoginActivity overseas = Robolectric.buildActivity(OverseasLoginActivity.class, intent).setup().get();
            SignedIn.clickText(overseas.getWindow().getDecorView(), overseas.getString(R.string.qihoo_accounts_quick_login_email_pwd));

            Intent page = shadowOf(overseas).getNextStartedActivityForResult().intent;
            Activity screen = Robolectric.buildActivity(FullScreenAddAccountActivity.class, page).setup().get();
            ((android.widget.TextView) screen.findViewById(R.id.qihoo_accounts_auto_complete_input)).setText("ann@example.com");
            ((android.widget.TextView) screen.findViewById(R.id.qihoo_accounts_password)).setText("secret-ann");
            SignedIn.tapShown(screen.findViewById(R.id.login_btn));
            SignedIn.waitFor(() -> screen.isFinishing() && overseas.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
            assertEquals(AccountEntry.find("ann@example.com").qid,
                    ((QihooAccount) shadowOf(screen).getResultIntent().getParcelableExtra("data")).qid);
        } finally {
            AccountEntry.accounts.clear();
            System.clearProperty(ApiHostOverride.PROPERTY);
            server.close();
        }
    }

    @Test
    public void aThirdPartyLogInFromTheOverseasScreenIsRefused() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OverseasLoginActivity.class);
        intent.putExtra("qihoo_account_overseas_auth_login", new String[]{"weixin"});
        OverseasLoginActivity overseas = Robolectric.buildActivity(OverseasLoginActivity.class, intent).setup().get();
        android.view.ViewGroup icons = overseas.findViewById(R.id.qihoo_accounts_other_login_list);
        SignedIn.tapShown(SignedIn.shownWith(icons.getChildAt(0), null)); // on the screen, not pushed below it

        Intent page = shadowOf(overseas).getNextStartedActivityForResult().intent;
        assertEquals("qihoo_account_direct_oauth_login", page.getStringExtra("qihoo_account_first_page"));
        Activity host = Robolectric.buildActivity(EmptyViewDialogAddAccountActivity.class, page).setup().get();
        SignedIn.waitFor(host::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(host).getResultCode());
        assertNotNull(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
