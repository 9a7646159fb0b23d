/*
 * Drives the app's account flows end to end under Robolectric: sign-up, log-in, log-out, profile
 * refresh, settings, the about page and the update notice. Before each test a fresh AppServer is
 * started with two registered users, and it is stopped after each test, so tests share no server
 * state. Each test opens the main screen and walks the UI through the testsupport helpers. It then
 * checks saved preferences, visible text, toasts and started intents, and reads the server's own
 * view through the app's ApiService. Asynchronous results are awaited with waitUntil polling
 * rather than fixed sleeps.
 */
package com.beldedex.neatreader.r2.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testsupport.Accounts.addUser;
import static testsupport.Accounts.buyMembership;
import static testsupport.Accounts.fillLogin;
import static testsupport.Accounts.fillSignUp;
import static testsupport.Accounts.logIn;
import static testsupport.Accounts.openLogin;
import static testsupport.Accounts.prefs;
import static testsupport.Accounts.returnTo;
import static testsupport.Accounts.selectTab;
import static testsupport.Accounts.signUp;
import static testsupport.Accounts.tap;
import static testsupport.Accounts.type;
import static testsupport.AppRobolectric.app;
import static testsupport.AppRobolectric.dialog;
import static testsupport.AppRobolectric.launch;
import static testsupport.AppRobolectric.mainScreen;
import static testsupport.AppRobolectric.nextStarted;
import static testsupport.AppRobolectric.waitUntil;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.api.ApiProvider;
import app.api.ApiService;
import app.reader.util.ReaderLinks;
import appserver.AppServer;
import com.beldedex.neatreader.model.CategoryNode;
import com.beldedex.neatreader.model.JsonListHelper;
import com.beldedex.neatreader.model.UserProfileResponse;
import com.beldedex.neatreader.r2.database.BookInfo;
import com.beldedex.neatreader.r2.main.R;
import com.beldedex.neatreader.utils.BookUtils;
import com.google.gson.Gson;
import io.realm.Realm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import testsupport.Books;
import util.InputValidator;

/** The account jobs, each from the main screen against the server stand-in holding two users. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * One day in milliseconds, 24 × 60 × 60 × 1000 = 86,400,000; it puts the sale end one day
     * ahead of now.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    /**
     * The two passwords differ, so logging in as Ann with Bob's password is a wrong password for
     * an account that exists.
     */
    private static final String ANN = "ann@example.com", ANN_PWD = "ann-pass1";
    private static final String BOB = "bob@example.com", BOB_PWD = "bob-pass1";

    private AppServer server;
    /**
     * Tokens returned by addUser: Ann's is used to push categories from another device, and Bob's
     * is used to buy a membership before the app logs in.
     */
    private String annToken, bobToken;

    @Before
    public void twoUsersOnTheServer() throws Exception {
        // The server must be running before addUser registers anyone on it.
        server = testsupport.Accounts.startServer();
        annToken = addUser(ANN, ANN_PWD);
        bobToken = addUser(BOB, BOB_PWD);
    }

    @After
    public void stopServer() {
        testsupport.Accounts.stopServer(server);
    }

    /**
     * Uses the app's own singleton client, so test calls reach the same server the app talks to;
     * callers block on the result with blockingGet or blockingFirst.
     */
    private static ApiService api() {
        return ApiProvider.getInstance().getApi();
    }

    /**
     * Casts without checking, so an id that is not a TextView fails with ClassCastException.
     */
    private static String text(FragmentActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The book names on the shelf tab. */
    private static List<String> shelf(MainActivity main) {
        // Selects the library tab first so its list is on screen, then gathers every text in the
        // list, not only titles; contains checks therefore match any row text.
        selectTab(main, R.id.im_book_lib);
        List<String> texts = new ArrayList<>();
        collectTexts(main.findViewById(R.id.rv_lib_book_list), texts);
        return texts;
    }

    /**
     * Walks the tree depth first, adding a view's own text before descending into its children.
     */
    private static void collectTexts(View v, List<String> into) {
        if (v instanceof TextView) into.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectTexts(((ViewGroup) v).getChildAt(i), into);
        }
    }

    /**
     * Dialogs in the account screen are shown by the fragment hosted in nav_host_fgt_account, so
     * they are looked for in that fragment's child manager rather than the activity's. The first
     * DialogFragment found is returned, and an AssertionError is thrown if none is present.
     */
    private static DialogFragment childDialog(AccountActivity a) {
        for (Fragment f : a.getSupportFragmentManager().findFragmentById(R.id.nav_host_fgt_account)
                .getChildFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) return (DialogFragment) f;
        }
        throw new AssertionError("no dialog");
    }

    /**
     * Tries Bob's existing email first, which must be refused with a toast and leave no token
     * saved, then signs up with a new address on the same form.
     */
    @Test
    public void signUpFromTheProfileTabGivesATrialAndRefusesATakenEmail() {
        MainActivity main = mainScreen();
        AccountActivity account = openLogin(main);
        tap(account.findViewById(R.id.tv_log_action));
        fillSignUp(account, BOB, "other-pass", "other-pass");
        tap(account.findViewById(R.id.btn_un_login_go_signup));
        waitUntil(() -> "This account already exists".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(prefs().getUserToken());

        fillSignUp(account, "cat@example.com", "cat-pass1", "cat-pass1");
        tap(account.findViewById(R.id.btn_un_login_go_signup));
        DialogFragment welcome = dialog(account, "ACCOUNT_RESULT_DIALOG");
        // It fills the screen, and its button reads on its own colour.
        assertEquals(account.getWindow().getDecorView().getWidth(), welcome.requireDialog().getWindow().getDecorView().getWidth());
        TextView start = welcome.requireView().findViewById(R.id.btn_start);
        // Resolves the button's background tint for its current drawable state, with 0 as the
        // fallback, and requires the contrast ratio against the text colour to exceed 3.
        assertTrue(ColorUtils.calculateContrast(start.getCurrentTextColor(),
                start.getBackgroundTintList().getColorForState(start.getDrawableState(), 0)) > 3);
        start.performClick();
        returnTo(main, account);
        // Reads the profile with the token and device id the app saved, which confirms that the
        // sign-up reached the server.
        UserProfileResponse onServer = api().getUserProfile(prefs().getUserToken(), prefs().getDeviceId()).blockingGet();
        assertEquals("cat@example.com", onServer.getUserName());
        assertEquals(1, onServer.getMembershipType());
        assertEquals(1, onServer.getTrial());
        assertEquals(2, prefs().getMembership());
        assertEquals("cat@example.com", text(main, R.id.tv_nick_name));
        assertEquals(main.getString(R.string.trial), text(main, R.id.tv_member_info));
    }

    /**
     * All server data is set up before the main screen opens, so the log-in itself must fetch it.
     */
    @Test
    public void logInShowsTheServersRefusalThenLoadsProfileCategoriesSaleAndShelf() {
        server.addCloudBook(ANN, "Ann's Book", 1, new byte[]{1, 2, 3});
        server.addCloudBook(BOB, "Bob's Book", 1, new byte[]{4, 5, 6});
        String categories = JsonListHelper.JsonListHelperCompanion.toJsonString(
                Arrays.asList(new CategoryNode("Novels", "c1", 1, new HashSet<>())), new Gson());
        // Uploaded as Ann from a different device with update time 5; after log-in the app must
        // hold this exact JSON string and that time.
        api().updateServerCategoryInfo(annToken, testsupport.Accounts.OTHER_DEVICE, categories, 5L).blockingGet();
        long saleEnds = System.currentTimeMillis() + DAY;
        server.setSalePromotion("SALE", 30, saleEnds);

        MainActivity main = mainScreen();
        assertFalse(shelf(main).contains("Ann's Book"));
        AccountActivity login = openLogin(main);
        fillLogin(login, ANN, BOB_PWD);
        tap(login.findViewById(R.id.btn_go_login));
        waitUntil(() -> "Error: Wrong account or password".equals(ShadowToast.getTextOfLatestToast()));
        // The screen stays open after a refusal, so the retry only retypes the password in the
        // same activity.
        assertFalse(login.isFinishing());
        assertNull(prefs().getUserToken());

        type(login, R.id.edt_pwd, ANN_PWD);
        tap(login.findViewById(R.id.btn_go_login));
        returnTo(main, login);
        assertEquals(ANN, prefs().getUserName());
        assertEquals(2, prefs().getMembership());
        assertEquals(categories, prefs().getBookCategory());
        assertEquals(5L, prefs().getCategoryUpdateTime());
        // saleEnds is in milliseconds but the app keeps seconds, so integer division is used;
        // 86,400,123 ms becomes 86,400.
        assertEquals(saleEnds / 1000, prefs().getSalePromotion().getEndTime());
        // The shelf fills asynchronously after log-in, so it is polled.
        waitUntil(() -> shelf(main).contains("Ann's Book"));
        assertFalse(shelf(main).contains("Bob's Book"));
    }

    /** A book in this device's library, as the shelf keeps it; synced: its copy is on the cloud shelf. */
    private static File onThisDevice(String guid, String name, boolean synced) throws IOException {
        File dir = new File(BookUtils.getExternalDir(app(), "library"), guid);
        File file = Books.writeEpub(new File(dir, name + ".epub"), name);
        BookInfo info = new BookInfo();
        info.setGuid(guid);
        info.setBookName(name);
        info.setFileName(file.getName());
        info.setFilePath(file.getPath());
        info.setFileType(1);
        info.setSync(synced);
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> r.insertOrUpdate(info));
        realm.close();
        return dir;
    }

    @Test
    public void logOutIsLocalAndTakesTheSyncedBooksOffTheShelf() throws IOException {
        // Uses the guid returned by addCloudBook, so the local record refers to the same book as
        // Ann's cloud copy.
        File synced = onThisDevice(server.addCloudBook(ANN, "Ann's Book", 1, new byte[]{1, 2, 3}), "Ann's Book", true);
        File local = onThisDevice("local-book", "My Own Book", false);
        MainActivity main = mainScreen();
        logIn(main, ANN, ANN_PWD);
        waitUntil(() -> shelf(main).containsAll(Arrays.asList("Ann's Book", "My Own Book")));
        String token = prefs().getUserToken();

        selectTab(main, R.id.im_account);
        tap(main.findViewById(R.id.tv_sign_out));
        dialog(main, "ACCOUNT_RESULT_DIALOG").requireView().findViewById(R.id.btn_logout_confirm).performClick();
        waitUntil(() -> prefs().getUserToken() == null);
        assertEquals(0, prefs().getMembership());
        waitUntil(() -> !shelf(main).contains("Ann's Book"));
        assertTrue(shelf(main).contains("My Own Book"));
        // The synced book's directory is deleted on log-out, while the unsynced book's directory
        // stays.
        assertFalse(synced.exists());
        assertTrue(local.exists());
        selectTab(main, R.id.im_account);
        assertEquals(main.getString(R.string.sign_action), text(main, R.id.tv_nick_name));
        // Local only: the server still knows the token.
        assertTrue(api().isTokenValid(token, prefs().getDeviceId()).blockingGet().isValid());
    }

    @Test
    public void profileShowsTheServersMembershipAndATokenItNoLongerKnowsDisablesTheAccount() {
        // Bob's membership is bought on the server before the app logs in, so the profile must
        // reflect the server's record.
        buyMembership(bobToken, "int001");
        MainActivity main = mainScreen();
        logIn(main, BOB, BOB_PWD);
        selectTab(main, R.id.im_account);
        // The expected text is built from resources using the member label and "364" plus the days
        // suffix; it is polled because the profile loads asynchronously.
        waitUntil(() -> text(main, R.id.tv_member_info).equals(main.getString(R.string.account_member_exp,
                main.getString(R.string.member), "364" + main.getString(R.string.distance_time_days))));
        assertEquals(BOB, text(main, R.id.tv_nick_name));

        // Bob logs in again on this device elsewhere: the server drops the app's token.
        api().login(BOB, InputValidator.encryptPassword(BOB_PWD), prefs().getDeviceId(), "android-phone", "{}").blockingFirst();
        // Switching away and back makes the account tab check the profile again; the dropped token
        // must now bring up the alert tagged TAG_NeatAlertDialog.
        selectTab(main, R.id.im_on_read);
        selectTab(main, R.id.im_account);
        dialog(main, "TAG_NeatAlertDialog");
    }

    @Test
    public void settingsSaveWhenLoggedOutAndSignOutFirstWhenLoggedIn() {
        MainActivity main = mainScreen();
        selectTab(main, R.id.im_account);
        tap(main.findViewById(R.id.tv_setting));
        AccountActivity settings = launch(nextStarted());
        assertFalse(settings.findViewById(R.id.tv_confirm).isEnabled());
        tap(settings.findViewById(R.id.rbtn_lan_chinese_simplified));
        tap(settings.findViewById(R.id.tv_confirm));
        childDialog(settings).requireView().findViewById(R.id.btn_confirm).performClick();
        // This pair becomes the baseline; the later check at the same value shows that the server
        // choice is not yet stored.
        assertArrayEquals(new int[]{0, 111}, prefs().getAppLanguageAndServer());
        assertEquals(SplashActivity.class.getName(), nextStarted().getComponent().getClassName());

        signUp(main, "cat@example.com", "cat-pass1");
        selectTab(main, R.id.im_account);
        tap(main.findViewById(R.id.tv_setting));
        settings = launch(nextStarted());
        tap(settings.findViewById(R.id.rbtn_china_server));
        tap(settings.findViewById(R.id.tv_confirm));
        childDialog(settings).requireView().findViewById(R.id.btn_confirm).performClick();
        assertArrayEquals(new int[]{0, 111}, prefs().getAppLanguageAndServer());
        returnTo(main, settings);
        dialog(main, "ACCOUNT_RESULT_DIALOG").requireView().findViewById(R.id.btn_logout_confirm).performClick();
        Intent restart = nextStarted();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // A bit-mask test, so other flags on the intent do not matter.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // The new pair is stored only after sign-out is confirmed, and the token is cleared in the
        // same step.
        assertArrayEquals(new int[]{0, 110}, prefs().getAppLanguageAndServer());
        assertNull(prefs().getUserToken());
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheSitesPages() {
        MainActivity main = mainScreen();
        selectTab(main, R.id.im_account);
        tap(main.findViewById(R.id.tv_about));
        AccountActivity about = launch(nextStarted());
        assertEquals("Version 8.1.8", text(about, R.id.tv_version));
        assertEquals("Server: International (version 8.1.8)", text(about, R.id.tv_server));
        // Link ids and URLs are paired by index, so both arrays must keep the same length and
        // order.
        int[] links = {R.id.tv_about_us, R.id.tv_contact, R.id.tv_user_terms, R.id.tv_privacy_policy, R.id.tv_disable_account};
        String[] urls = {ReaderLinks.INSTANCE.aboutUrl(true), ReaderLinks.INSTANCE.contactUrl(true),
                ReaderLinks.INSTANCE.agreementUrl(true), ReaderLinks.INSTANCE.privacyUrl(true),
                ReaderLinks.INSTANCE.deleteAccountUrl(true)};
        for (int i = 0; i < links.length; i++) {
            // Each click must start an ACTION_VIEW intent carrying exactly the matching URL.
            about.findViewById(links[i]).performClick();
            Intent view = nextStarted();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(urls[i], view.getDataString());
        }
    }

    @Test
    public void aNewerVersionOnTheServerIsAnnouncedOnce() {
        // The latest version is set on the server before launch so the first main screen finds it.
        server.setLatestVersion("android", "8.2.0", "8.0.0", "https://www.app-global.example/download", "Faster sync");
        mainScreen();
        String notice = app().getString(R.string.new_version, "8.2.0", "Faster sync");
        waitUntil(() -> notice.equals(ShadowToast.getTextOfLatestToast()));

        // Clears the recorded toasts so the second launch is judged only on what it shows itself.
        ShadowToast.reset();
        mainScreen();
        // There is no event to wait for, so the test polls until 1500 ms of wall time pass and
        // then requires that no toast was shown.
        long end = System.currentTimeMillis() + 1500;
        waitUntil(() -> System.currentTimeMillis() > end);
        assertNull(ShadowToast.getLatestToast());
    }
}
