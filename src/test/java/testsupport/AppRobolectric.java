package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.beldedex.neatreader.r2.main.NeatApplication;
import com.beldedex.neatreader.r2.ui.MainActivity;
import com.beldedex.neatreader.services.BookLoadService;
import com.beldedex.neatreader.utils.SharedPreferenceHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the app's tests share: storage mounted, waiting on the main looper, the screens the app starts. */
public final class AppRobolectric {

    private AppRobolectric() {
    }

    public static Application app() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        if (boundFor != app) {
            boundFor = app;
            // Binding a service: the system would create it and hand its binder to the caller.
            BookLoadService bookLoadService = Robolectric.buildService(BookLoadService.class).create().get();
            Intent bind = new Intent(app, BookLoadService.class);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                    new ComponentName(app, BookLoadService.class), bookLoadService.onBind(bind));
        }
        return app;
    }

    private static Application boundFor;

    /** Runs the main looper and lets background threads work until the condition holds (10 s at most). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the next activity the app starts and returns its intent. */
    public static Intent nextStarted() {
        Intent[] found = new Intent[1];
        waitUntil(() -> (found[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return found[0];
    }

    /** Starts the activity the intent names, as Android would after startActivity. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(cls, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The launcher activity from the manifest, as the home screen starts it. */
    public static Intent launcherIntent() {
        Application app = app();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** The main screen as a later start reaches it (terms accepted, server chosen, intro seen). */
    public static MainActivity mainScreen() {
        SharedPreferenceHelper prefs = NeatApplication.Companion.from(app()).getSpHelper();
        prefs.agreeUserTerms();
        prefs.saveAppLanguageAndServer(new int[]{1, 111});
        prefs.setIntroComplete();
        launch(launcherIntent());
        return launch(nextStarted());
    }

    public static DialogFragment dialog(FragmentActivity activity, String tag) {
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }
}
