/*
 * Drives the sign-up and login forms of the account screen against a local test server that holds
 * one user, bob, added before each test. The refused helper taps a form's button, waits for a
 * toast and compares its text with an expected message. Sign-up and login are each walked through
 * a series of bad inputs, and each is checked against its own message. Login then meets a disabled
 * account and a stopped server. A last test buys a membership for a new user and checks the
 * profile's membership line.
 */
package com.beldedex.neatreader.r2.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static testsupport.Accounts.addUser;
import static testsupport.Accounts.buyMembership;
import static testsupport.Accounts.fillLogin;
import static testsupport.Accounts.fillSignUp;
import static testsupport.Accounts.logIn;
import static testsupport.Accounts.openLogin;
import static testsupport.Accounts.prefs;
import static testsupport.Accounts.selectTab;
import static testsupport.Accounts.tap;
import static testsupport.AppRobolectric.mainScreen;
import static testsupport.AppRobolectric.waitUntil;

import android.widget.CheckBox;
import android.widget.TextView;

import app.api.ApiProvider;
import appserver.AppServer;
import com.beldedex.neatreader.r2.main.R;
import com.beldedex.neatreader.r2.ui.AccountActivity;
import com.beldedex.neatreader.r2.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import util.InputValidator;

/** What the account forms refuse and why, and how the profile names each kind of membership. */
@RunWith(RobolectricTestRunner.class)
public class AccountFormsTest {
    private AppServer server;

    @Before
    public void startServer() throws Exception {
        server = testsupport.Accounts.startServer();
        addUser("bob@example.com", "bob-pass1");
    }

    @After
    public void stopServer() {
        testsupport.Accounts.stopServer(server);
    }

    /**
     * Taps button and expects the toast text for message.
     */
    private static void refused(AccountActivity a, int button, int message) {
        // Resetting before the tap matters: otherwise getLatestToast is already non-null from the
        // previous case, and the wait could pass on a stale message.
        ShadowToast.reset();
        tap(a.findViewById(button));
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(a.getString(message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signUpRefusesEachBadFormWithItsMessageAndSendsNothing() {
        AccountActivity a = openLogin(mainScreen());
        // Switches the account screen from login to the sign-up form before its fields are filled.
        tap(a.findViewById(R.id.tv_log_action));
        int go = R.id.btn_un_login_go_signup;
        // Each case below differs from a valid form in one way: an unticked agreement, an empty
        // confirmation, an address ending in cat@example, a four-character password, a password
        // with a space, and a confirmation that differs.
        fillSignUp(a, "cat@example.com", "cat-pass1", "cat-pass1");
        ((CheckBox) a.findViewById(R.id.cbx_agreement)).setChecked(false);
        refused(a, go, R.string.agreement_warning);
        fillSignUp(a, "cat@example.com", "cat-pass1", "");
        refused(a, go, R.string.email_pwd_empty);
        fillSignUp(a, "cat@example", "cat-pass1", "cat-pass1");
        refused(a, go, R.string.invalid_email_format);
        fillSignUp(a, "cat@example.com", "cat1", "cat1");
        refused(a, go, R.string.pwd_length_alert);
        fillSignUp(a, "cat@example.com", "cat pass1", "cat pass1");
        refused(a, go, R.string.pwd_content_alert);
        fillSignUp(a, "cat@example.com", "cat-pass1", "cat.pass1");
        refused(a, go, R.string.confirm_pwd_mismatch_laert);

        // Proof that no refused attempt got through: no token was saved, and a direct login call
        // for cat on the server returns code -1.
        assertNull(prefs().getUserToken());
        assertEquals(-1, ApiProvider.getInstance().getApi().login("cat@example.com",
                InputValidator.encryptPassword("cat-pass1"), "any-device", "android-phone", "{}").blockingFirst().getCode());
    }

    @Test
    public void loginRefusesBadFormsADisabledAccountAndAnUnreachableServer() {
        AccountActivity a = openLogin(mainScreen());
        int go = R.id.btn_go_login;
        fillLogin(a, "bob@example.com", "bob-pass1");
        ((CheckBox) a.findViewById(R.id.cbx_agreement)).setChecked(false);
        refused(a, go, R.string.agreement_warning);
        fillLogin(a, "bob@example.com", "");
        refused(a, go, R.string.email_pwd_empty);
        fillLogin(a, "bob.example.com", "bob-pass1");
        refused(a, go, R.string.invalid_email_format);

        // From here the form is valid, so the toasts come from server answers: first for bob's
        // disabled account, then, with the server stopped, for the lost connection.
        server.disableUser("bob@example.com");
        fillLogin(a, "bob@example.com", "bob-pass1");
        ShadowToast.reset();
        tap(a.findViewById(go));
        waitUntil(() -> "Error: This account has been disabled".equals(ShadowToast.getTextOfLatestToast()));

        server.stop();
        ShadowToast.reset();
        tap(a.findViewById(go));
        waitUntil(() -> "Connection abort, please check your network and try again".equals(ShadowToast.getTextOfLatestToast()));
        // After both failures the screen is still open and no token has been stored.
        assertFalse(a.isFinishing());
        assertNull(prefs().getUserToken());
    }

    @Test
    public void profileShowsALifetimeMembershipWithoutAnEndDate() {
        // The bought product is int002; the expected line fills the exp-left-time template with
        // the plain member string rather than a date.
        buyMembership(addUser("dan@example.com", "dan-pass1"), "int002");
        MainActivity main = mainScreen();
        logIn(main, "dan@example.com", "dan-pass1");
        selectTab(main, R.id.im_account);
        String expected = main.getString(R.string.account_member_exp_left_time, main.getString(R.string.member));
        waitUntil(() -> expected.equals(((TextView) main.findViewById(R.id.tv_member_info)).getText().toString()));
    }
}
