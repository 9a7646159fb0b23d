package testsupport;

import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppRobolectric.app;
import static testsupport.AppRobolectric.dialog;
import static testsupport.AppRobolectric.launch;
import static testsupport.AppRobolectric.nextStarted;
import static testsupport.AppRobolectric.waitUntil;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import app.api.ApiProvider;
import appserver.AppServer;
import appserver.PlayLedger;
import com.beldedex.neatreader.model.HandleGPayRequest;
import com.beldedex.neatreader.r2.main.NeatApplication;
import com.beldedex.neatreader.r2.main.R;
import com.beldedex.neatreader.r2.ui.AccountActivity;
import com.beldedex.neatreader.r2.ui.MainActivity;
import com.beldedex.neatreader.utils.SharedPreferenceHelper;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import config.AppVersionProvider;

import java.io.IOException;
import java.util.UUID;

import util.InputValidator;

/**
 * The server stand-in and the account screens as tests use them: the main screen reached from the
 * launcher, and sign-up / login through the app's own account screens from the profile tab.
 */
public final class Accounts {

    /** The device the users from addUser signed up on. */
    public static final String OTHER_DEVICE = "other-device";

    private Accounts() {
    }

    /** Starts the server stand-in and points the app's base-URL setting at it; stop it in @After. */
    public static AppServer startServer() throws IOException {
        AppServer server = new AppServer();
        server.start();
        System.setProperty(AppVersionProvider.SERVER_URL_SETTING, server.baseUrl());
        ApiProvider.getInstance().initApiVersionList();
        return server;
    }

    /** Stops what startServer started; the app goes back to the site chosen in the guide. */
    public static void stopServer(AppServer server) {
        System.clearProperty(AppVersionProvider.SERVER_URL_SETTING);
        server.stop();
    }

    /** A user who signed up on another device, through the app's own API client; returns that device's token. */
    public static String addUser(String email, String password) {
        return ApiProvider.getInstance().getApi().registerAndGetTrialMembership(email,
                InputValidator.encryptPassword(password), "android-phone", "{}", OTHER_DEVICE).blockingFirst().getToken();
    }

    /** The user of a token from addUser buys a membership on that device (int001: a year, int002: lifetime). */
    public static void buyMembership(String token, String productId) {
        String purchaseToken = UUID.randomUUID().toString();
        String receipt = "{\"productId\":\"" + productId + "\",\"purchaseToken\":\"" + purchaseToken + "\"}";
        String signature = PlayLedger.record(purchaseToken, receipt);
        ApiProvider.getInstance().getApi()
                .handlePayGoogleSuccess(new HandleGPayRequest(token, OTHER_DEVICE, receipt, false, signature)).blockingGet();
    }

    public static SharedPreferenceHelper prefs() {
        return NeatApplication.Companion.from(app()).getSpHelper();
    }

    /** Taps a view as a user would: after the app's double-tap guard has passed. */
    public static void tap(View v) {
        try {
            Thread.sleep(510);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        v.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Picks a bottom tab as a user would: after the app's double-tap guard has passed. */
    public static void selectTab(MainActivity main, int itemId) {
        BottomNavigationView nav = main.findViewById(R.id.v_main_bottom_nav);
        tap(nav.findViewById(itemId));
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Profile tab, then its sign-in entry: the account screens open on login. */
    public static AccountActivity openLogin(MainActivity main) {
        selectTab(main, R.id.im_account);
        tap(main.findViewById(R.id.tv_nick_name));
        return launch(nextStarted());
    }

    /**
     * Hands the account screen's result back to the main screen, as Android does when it finishes.
     * A screen the main screen then opens on its own (the premium tab it selects for a free user,
     * when its double-tap guard lets it) is left aside.
     */
    public static void returnTo(MainActivity main, AccountActivity account) {
        waitUntil(account::isFinishing);
        shadowOf(main).receiveResult(account.getIntent(), shadowOf(account).getResultCode(), shadowOf(account).getResultIntent());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // left aside
        }
    }

    /** Signs up from the profile tab and comes back to the main screen logged in. */
    public static void signUp(MainActivity main, String email, String password) {
        AccountActivity login = openLogin(main);
        tap(login.findViewById(R.id.tv_log_action));
        fillSignUp(login, email, password, password);
        tap(login.findViewById(R.id.btn_un_login_go_signup));
        dialog(login, "ACCOUNT_RESULT_DIALOG").requireView().findViewById(R.id.btn_start).performClick();
        returnTo(main, login);
    }

    public static void fillSignUp(AccountActivity a, String email, String password, String confirm) {
        ((CheckBox) a.findViewById(R.id.cbx_agreement)).setChecked(true);
        type(a, R.id.edt_signup_email, email);
        type(a, R.id.edt_signup_password, password);
        type(a, R.id.edt_signup_password_confirm, confirm);
    }

    /** Logs in from the profile tab and comes back to the main screen. */
    public static void logIn(MainActivity main, String email, String password) {
        AccountActivity login = openLogin(main);
        fillLogin(login, email, password);
        tap(login.findViewById(R.id.btn_go_login));
        returnTo(main, login);
    }

    public static void fillLogin(AccountActivity a, String email, String password) {
        ((CheckBox) a.findViewById(R.id.cbx_agreement)).setChecked(true);
        type(a, R.id.edt_email, email);
        type(a, R.id.edt_pwd, password);
    }
}
