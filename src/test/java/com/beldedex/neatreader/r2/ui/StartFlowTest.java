/*
 * Drives the app's start under Robolectric: each test launches the launcher activity, reads the
 * intent it starts with nextStarted, and launches that by hand, since Robolectric only records
 * startActivity calls. Flags kept in SharedPreferenceHelper decide where the launcher goes: terms
 * accepted, the saved language and server pair, and intro complete. Tests either set them by
 * clicking through the dialogs and screens or write them directly first.
 */
package com.beldedex.neatreader.r2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppRobolectric.app;
import static testsupport.AppRobolectric.dialog;
import static testsupport.AppRobolectric.launch;
import static testsupport.AppRobolectric.launcherIntent;
import static testsupport.AppRobolectric.nextStarted;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import androidx.navigation.fragment.NavHostFragment;
import androidx.viewpager.widget.ViewPager;

import com.beldedex.neatreader.r2.main.NeatApplication;
import com.beldedex.neatreader.r2.main.R;
import com.beldedex.neatreader.utils.SharedPreferenceHelper;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: terms, language and server guide, intro, main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    /**
     * Goes through the application object, so values written here are the ones read by activities
     * launched later in the same test.
     */
    private SharedPreferenceHelper prefs() {
        return NeatApplication.Companion.from(app()).getSpHelper();
    }

    /** The colour of a radio button's mark as it is drawn now. */
    private static int mark(Activity screen, int id) {
        // Index 0 of getCompoundDrawables is the left drawable, and getCurrent picks the layer for
        // the view's present state, so the colour follows the checked state after a click. A mark
        // that isn't a GradientDrawable would throw ClassCastException.
        GradientDrawable mark = (GradientDrawable) ((TextView) screen.findViewById(id)).getCompoundDrawables()[0].getCurrent();
        return mark.getColor().getDefaultColor();
    }

    @Test
    public void decliningTheTermsClosesTheApp() {
        SplashActivity splash = launch(launcherIntent());
        dialog(splash, "UserTermsDialog").requireView().findViewById(R.id.tv_cancel).performClick();
        assertTrue(splash.isFinishing());
        assertFalse(prefs().isUserTermsAccepted());
        // Nothing was started: declining ends the app at the splash screen instead of moving on to
        // the guide.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void firstStartGoesThroughTermsGuideAndIntroToTheMainScreen() {
        SplashActivity splash = launch(launcherIntent());
        dialog(splash, "UserTermsDialog").requireView().findViewById(R.id.tv_confirm).performClick();
        assertTrue(prefs().isUserTermsAccepted());

        Intent guideIntent = nextStarted();
        assertEquals(GuideActivity.class.getName(), guideIntent.getComponent().getClassName());
        GuideActivity guide = launch(guideIntent);
        guide.findViewById(R.id.rbtn_intl).performClick();
        // The region picked shows its mark filled, the other one empty.
        assertNotEquals(mark(guide, R.id.rbtn_cn), mark(guide, R.id.rbtn_intl));
        guide.findViewById(R.id.tv_confirm).performClick();
        // Index 1 of the saved pair holds 111 after this region is confirmed; the later tests
        // write the same pair directly to skip the guide.
        assertEquals(111, prefs().getAppLanguageAndServer()[1]);

        // The choice restarts the app from its launcher, which now goes on to the intro.
        Intent restart = nextStarted();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // With the terms accepted and the pair saved, this second splash run skips both and starts
        // the intro.
        launch(restart);
        Intent introIntent = nextStarted();
        assertEquals(IntroActivity.class.getName(), introIntent.getComponent().getClassName());

        IntroActivity intro = launch(introIntent);
        intro.findViewById(R.id.tv_skip).performClick();
        // Skipping sets the intro flag, which is what sends later starts straight to the main
        // screen.
        assertTrue(prefs().isIntroComplete());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void theIntrosLogInButtonOpensTheSignInScreen() {
        // Terms and pair are preset, so the launcher goes directly to the intro.
        prefs().agreeUserTerms();
        prefs().saveAppLanguageAndServer(new int[]{1, 111});
        launch(launcherIntent());
        IntroActivity intro = launch(nextStarted());
        ((ViewPager) intro.findViewById(R.id.view_pager)).setCurrentItem(3, false);
        intro.findViewById(R.id.btn_confirm).performClick();
        // The first activity the button leads to is launched without a check; the account screen
        // is the one started after it.
        launch(nextStarted());

        AccountActivity account = launch(nextStarted());
        NavHostFragment host = (NavHostFragment) account.getSupportFragmentManager().findFragmentById(R.id.nav_host_fgt_account);
        assertEquals(R.id.fgt_login, host.getNavController().getCurrentDestination().getId());
    }

    @Test
    public void laterStartsOpenTheMainScreenOnTheReadingNowTab() {
        prefs().agreeUserTerms();
        prefs().saveAppLanguageAndServer(new int[]{1, 111});
        // With all three flags set, no dialog or guide runs before the main screen.
        prefs().setIntroComplete();

        launch(launcherIntent());
        Intent mainIntent = nextStarted();
        assertEquals(MainActivity.class.getName(), mainIntent.getComponent().getClassName());
        MainActivity main = launch(mainIntent);
        BottomNavigationView nav = main.findViewById(R.id.v_main_bottom_nav);
        assertEquals(R.id.im_on_read, nav.getSelectedItemId());
    }
}
