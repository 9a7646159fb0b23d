/*
 * Exercises membership end to end on Robolectric against a local AppServer. mainScreen starts the
 * app past its first-run screens, and freeUser signs a user up and ends the trial on the server.
 * The tests open the plans page from three places, pay through the test BillingClient, feed WeChat
 * answers through WXPayEntryActivity and watch the sale badge. No web engine runs, so the helpers
 * report page loads, answer the page's JavaScript calls and post the website's order themselves
 * through the shadow WebView. nextStarted returns started intents one at a time, so each one is
 * taken right after the tap that starts it.
 */
package com.beldedex.neatreader.r2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Accounts.prefs;
import static testsupport.Accounts.returnTo;
import static testsupport.Accounts.selectTab;
import static testsupport.Accounts.signUp;
import static testsupport.Accounts.tap;
import static testsupport.AppRobolectric.app;
import static testsupport.AppRobolectric.dialog;
import static testsupport.AppRobolectric.launch;
import static testsupport.AppRobolectric.launcherIntent;
import static testsupport.AppRobolectric.nextStarted;
import static testsupport.AppRobolectric.waitUntil;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.beldedex.neatreader.r2.fragments.payment.MembershipIntroFragment;
import com.beldedex.neatreader.r2.fragments.payment.MembershipWebBridge;
import com.beldedex.neatreader.r2.main.R;
import com.beldedex.neatreader.r2.main.wxapi.WXPayEntryActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import app.api.ApiProvider;
import appserver.AppServer;
import testsupport.Accounts;

/** Membership: the plans page, Google Play and WeChat payment, the sale badge; all from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MembershipTest {

    private static final String USER = "reader@example.com";
    private static final String PASSWORD = "secret1";
    /**
     * The plans page is loaded from this asset path as is when there is no sale; during a sale it
     * also carries a query with the sale end in seconds.
     */
    private static final String PLANS = "file:///android_asset/membership/index.html";

    private AppServer server;

    @Before
    public void startServer() throws Exception {
        server = Accounts.startServer();
        // The purchase hook is static, so it is reset here and each test starts with Play holding
        // no purchase.
        BillingClient.testSetNextPurchase(null);
    }

    @After
    public void stopServer() {
        Accounts.stopServer(server);
    }

    @Test
    public void plansOpenFromTheBottomBarProfileAndCloudPageWithTheSaleAndItsEnd() {
        // The end is in milliseconds while the page URL takes seconds, hence saleEnd / 1000 below;
        // for example 12_345_678 ms becomes 12_345.
        long saleEnd = System.currentTimeMillis() + 86_400_000L;
        server.setSalePromotion("SPRING", 30, saleEnd);
        MainActivity main = freeUser();

        // Each entry point starts an AccountActivity, and assertPlansShown finishes it so the next
        // entry starts afresh.
        selectTab(main, R.id.im_premium);
        assertPlansShown(nextStarted(), saleEnd / 1000);

        selectTab(main, R.id.im_account);
        tap(main.findViewById(R.id.tv_membership_upgrade_main));
        assertPlansShown(nextStarted(), saleEnd / 1000);

        selectTab(main, R.id.im_cloud);
        tap(main.findViewById(R.id.tv_cloud_unlogin_confirm));
        assertPlansShown(nextStarted(), saleEnd / 1000);
    }

    @Test
    public void googlePlayPaysOnlyWhenPlayHasThePurchaseAndTheServerVerifiesIt() {
        MainActivity main = freeUser();
        Intent open = upgradeFromProfile(main);
        AccountActivity account = launch(open);
        WebView page = upgradePage(account);

        // Play has no purchase: nothing is bought and the user stays free.
        payWithPlay(account, page);
        // With no purchase set, Play finds nothing and the app reports it in a toast.
        waitUntil(() -> "No plan found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, prefs().getMembership());

        // int001 is the product the page answers in payWithPlay, so this time Play holds a
        // matching purchase.
        BillingClient.testSetNextPurchase("int001");
        payWithPlay(account, page);
        dialog(account, "ACCOUNT_RESULT_DIALOG").requireView().findViewById(R.id.btn_restart).performClick();
        returnTo(main, account);
        // The membership changes only after the result dialog restarts and the main screen takes
        // the account screen's result.
        waitUntil(() -> prefs().getMembership() == 1);

        selectTab(main, R.id.im_cloud);
        // A member's cloud tab shows the cloud fragment, where the free user's tap on this tab led
        // to the plans page.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("CLOUD_FRAGMENT").isVisible());
    }

    @Test
    public void aPurchaseThatPlayNeverRecordedIsRefusedAndGrantsNothing() throws Exception {
        MainActivity main = freeUser();
        AccountActivity account = launch(upgradeFromProfile(main));
        // The upgrade screen's fragment is the nav host's primary navigation fragment.
        MembershipIntroFragment intro = (MembershipIntroFragment) current(account);

        // Built by hand with a product the test BillingClient was never given, so Play holds no
        // record of it.
        Purchase forged = new Purchase("{\"productId\":\"int002\",\"purchaseToken\":\"t1\",\"purchaseState\":0}", "c2lnbmVk");
        // Response code 0 is passed straight to the listener, as if Play had reported a successful
        // purchase.
        intro.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(0).build(), Collections.singletonList(forged));
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Upgrade error"));

        // No result dialog opens, and the server, asked directly with the stored token and device
        // id, still gives membership type 0.
        assertNull(account.getSupportFragmentManager().findFragmentByTag("ACCOUNT_RESULT_DIALOG"));
        assertEquals(0, ApiProvider.getInstance().getApi()
                .getUserProfile(prefs().getUserToken(), prefs().getDeviceId()).blockingGet().getMembershipType());
    }

    @Test
    public void weChatPayReportsNoWeChatAndItsResultsReachTheAccountScreen() throws Exception {
        // A different language and site from freeUser, whose plans page pays through Google Play.
        MainActivity main = mainScreen(0, 110).get();
        signUp(main, USER, PASSWORD);
        TextView memberInfo = main.findViewById(R.id.tv_member_info);
        // A new sign-up starts as a trial, and the wait makes sure the profile has loaded before
        // the server ends the membership.
        waitUntil(() -> "Trial member".contentEquals(memberInfo.getText()));
        server.endMembership(USER);

        selectTab(main, R.id.im_premium);
        Intent open = nextStarted();
        // Built through a controller rather than launch so later WeChat answers can be delivered
        // with controller.newIntent.
        ActivityController<AccountActivity> controller = Robolectric.buildActivity(AccountActivity.class, open).setup();
        AccountActivity account = controller.get();
        WebView page = upgradePage(account);

        // The page makes the website's order and hands the answer to the bridge.
        tap(account.findViewById(R.id.btn_membership_join));
        // Join asks the page to create the order; with no engine here, the test does the page's
        // part below.
        assertEquals("window.createNewMembershipOrder();", shadowOf(page).getLastEvaluatedJavascript());
        Uri url = Uri.parse(shadowOf(page).getLastLoadedUrl());
        // The order is created on the server named in the page URL's server query, with that URL's
        // login token and device id.
        String order = post(url.getQueryParameter("server") + "web/membershipOrder", "token="
                + url.getQueryParameter("logintoken") + "&deviceId=" + url.getQueryParameter("deviceid") + "&type=0");
        ((MembershipWebBridge) shadowOf(page).getJavascriptInterface("android")).onMembershipOrderCreated(order);
        // Lets the bridge's work on the main thread finish before the price is read.
        shadowOf(Looper.getMainLooper()).idle();

        // The final price comes from the order the server created.
        assertEquals("68", ((TextView) account.findViewById(R.id.tv_price_final)).getText().toString());
        account.findViewById(R.id.rbtn_wxpay).performClick();
        tap(account.findViewById(R.id.btn_member_checkout));
        // No WeChat app exists under Robolectric, so checkout stops at this toast.
        assertEquals("WeChat is not installed", ShadowToast.getTextOfLatestToast());

        // An error code of -1 comes back through WXPayEntryActivity as a failure toast on the
        // account screen.
        controller.newIntent(weChatAnswers(-1));
        assertEquals("Payment failed", ShadowToast.getTextOfLatestToast());

        // Code 0 counts as success on this screen and opens the result dialog.
        controller.newIntent(weChatAnswers(0));
        dialog(account, "ACCOUNT_RESULT_DIALOG").requireView().findViewById(R.id.btn_restart).performClick();
        // Robolectric files WXPayEntryActivity's start of the account screen under the same intent as
        // the main screen's request, so the result goes back under that request's code.
        shadowOf(main).callOnActivityResult(1050, shadowOf(account).getResultCode(), shadowOf(account).getResultIntent());
        // The profile asks the server again; WeChat's word alone makes nobody a member.
        waitUntil(() -> "Not a member".contentEquals(memberInfo.getText()));
        // The stored membership stays 0 because the server never recorded a payment.
        assertEquals(0, prefs().getMembership());
    }

    @Test
    public void theSaleBadgeShowsWhileThePromotionRunsAndNotAfterItEnds() throws Exception {
        ActivityController<MainActivity> controller = mainScreen(1, 111);
        // The sale lasts five seconds, so the test can outlive it.
        long saleEnd = System.currentTimeMillis() + 5000;
        server.setSalePromotion("FLASH", 50, saleEnd);
        signUp(controller.get(), USER, PASSWORD);
        BottomNavigationView nav = controller.get().findViewById(R.id.v_main_bottom_nav);

        // The badge appears only after sign-up, once the app has fetched the promotion, so the
        // test polls for it.
        waitUntil(() -> nav.getBadge(R.id.im_premium) != null && nav.getBadge(R.id.im_premium).isVisible());
        assertEquals("Premium sale", nav.getMenu().findItem(R.id.im_premium).getTitle().toString());

        // Waits on the wall clock until the time is strictly past the sale end; the check is <=,
        // so the loop never stops on the end itself.
        while (System.currentTimeMillis() <= saleEnd) {
            Thread.sleep(100);
        }
        // A full stop and restart of the screen makes it show the badge again, now after the sale
        // has ended.
        controller.pause().stop().restart().start().resume();
        assertFalse(nav.getBadge(R.id.im_premium).isVisible());
    }

    // ---- the user, the screens ----

    /** The app started from its launcher (terms accepted, intro seen) in a language, on a site. */
    private static ActivityController<MainActivity> mainScreen(int language, int site) {
        // These preferences are written before launch so the launcher goes straight on to the main
        // screen.
        prefs().agreeUserTerms();
        prefs().saveAppLanguageAndServer(new int[]{language, site});
        prefs().setIntroComplete();
        // The launcher activity starts MainActivity, whose intent nextStarted then hands to the
        // controller.
        launch(launcherIntent());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, nextStarted()).setup();
        // Runs the startup work that was posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** A signed-up user whose trial has run out, on the profile tab, which has heard so from the server. */
    private MainActivity freeUser() {
        MainActivity main = mainScreen(1, 111).get();
        signUp(main, USER, PASSWORD);
        server.endMembership(USER);
        // Leaving the profile tab and coming back makes the profile ask the server again, which
        // sees the ended membership.
        selectTab(main, R.id.im_book_lib);
        selectTab(main, R.id.im_account);
        waitUntil(() -> prefs().getMembership() == 0);
        return main;
    }

    private static Intent upgradeFromProfile(MainActivity main) {
        selectTab(main, R.id.im_account);
        tap(main.findViewById(R.id.tv_membership_upgrade_main));
        // The intent of the AccountActivity started by the profile's upgrade link.
        return nextStarted();
    }

    private static Fragment current(AccountActivity account) {
        NavHostFragment host = (NavHostFragment) account.getSupportFragmentManager().findFragmentById(R.id.nav_host_fgt_account);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /**
     * Depth-first search of the view tree; returns the first WebView found, or null if there is
     * none.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The page has loaded (no engine runs here, so the test reports the load). */
    private static void loaded(WebView page) {
        // Fires the client's page-load callbacks and then runs what they posted.
        shadowOf(page).performSuccessfulPageLoadClientCallbacks();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertPlansShown(Intent open, long saleEndSeconds) {
        // Every entry point marks the intent with the value 6 in this extra.
        assertEquals(6, open.getIntExtra(AccountActivity.EXTRA_IS_SIGN_UP, 0));
        AccountActivity account = launch(open);
        WebView page = webView(account.getWindow().getDecorView());
        // With a sale, the URL carries its end in seconds.
        assertEquals(PLANS + "?activityunixexpiretime=" + saleEndSeconds, shadowOf(page).getLastLoadedUrl());
        loaded(page);
        TextView join = account.findViewById(R.id.btn_membership_join);
        assertEquals(View.VISIBLE, join.getVisibility());
        // Before the upgrade step the button reads Join premium; after it, Pay.
        assertEquals("Join premium", join.getText().toString());
        // Finishing here lets the next entry point start a new account screen.
        account.finish();
    }

    /** Join on the plans page opens the upgrade step for the signed-in user. */
    private static WebView upgradePage(AccountActivity account) {
        WebView page = webView(account.getWindow().getDecorView());
        assertEquals(PLANS, shadowOf(page).getLastLoadedUrl()); // no sale: no sale end
        loaded(page);
        tap(account.findViewById(R.id.btn_membership_join));
        // After Join, the page loads again with the signed-in user's token in its query.
        Uri url = Uri.parse(shadowOf(page).getLastLoadedUrl());
        assertEquals(prefs().getUserToken(), url.getQueryParameter("logintoken"));
        // The second load must be reported too, or the button keeps its old label.
        loaded(page);
        assertEquals("Pay", ((TextView) account.findViewById(R.id.btn_membership_join)).getText().toString());
        return page;
    }

    /** Pay: the app asks the page for the chosen Google Play product; the page answers one year. */
    private static void payWithPlay(AccountActivity account, WebView page) {
        tap(account.findViewById(R.id.btn_membership_join));
        // The app asks the page which product is chosen through evaluateJavascript.
        assertEquals("window.getUserSelectedProductId()", shadowOf(page).getLastEvaluatedJavascript());
        // evaluateJavascript hands back JSON, so a string answer arrives in quotes.
        shadowOf(page).getLastEvaluatedJavascriptCallback().onReceiveValue("\"int001\"");
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** WeChat answers a payment as it does: a message to the app's WXPayEntryActivity. */
    private static Intent weChatAnswers(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // The token key is set in the bundle along with the PayResp fields.
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app().getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.bundle = bundle;
        // send reports whether the start of WXPayEntryActivity went through.
        assertTrue(MMessageActV2.send(app(), args));
        Activity entry = launch(nextStarted());
        // The entry activity finishes at once after passing the answer on.
        assertTrue(entry.isFinishing());
        Intent toAccount = nextStarted();
        // What the entry activity passes on is an intent for the account screen, which the test
        // delivers itself.
        assertEquals(AccountActivity.class.getName(), toAccount.getComponent().getClassName());
        return toAccount;
    }

    /**
     * Sends the form UTF-8 encoded and returns the whole response body as text.
     */
    private static String post(String address, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(address).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
