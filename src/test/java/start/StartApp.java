/*
 * Runs the first-start path once against a local AppServer, saving what each screen looks like
 * rather than asserting. Each activity goes through reached, which draws its window into a PNG via
 * shot and returns it so the path can go on. The server URL system property points the app at the
 * local server until the finally block stops it.
 */
package start;

import static testsupport.AppRobolectric.app;
import static testsupport.AppRobolectric.dialog;
import static testsupport.AppRobolectric.launch;
import static testsupport.AppRobolectric.launcherIntent;
import static testsupport.AppRobolectric.nextStarted;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import appserver.AppServer;
import testsupport.Accounts;
import com.beldedex.neatreader.r2.main.R;
import config.AppVersionProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as Android does, from the launcher in the manifest, with the server stand-in running, and
 * takes the first-start path: accepts the terms, confirms the guide, skips the intro. Prints each screen it
 * reaches and saves a PNG of it under target/start/. Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Numbers the images so their file names sort in the order the screens were reached.
     */
    private int shots;

    @Test
    public void start() throws Exception {
        AppServer server = new AppServer();
        server.start();
        System.setProperty(AppVersionProvider.SERVER_URL_SETTING, server.baseUrl());
        try {
            FragmentActivity splash = reached(launch(launcherIntent()));
            DialogFragment terms = dialog(splash, "UserTermsDialog");
            // The terms dialog has its own window, so it is drawn from the dialog's decor view
            // rather than the activity's.
            shot("SplashActivity-terms", terms.requireDialog().getWindow().getDecorView());
            terms.requireView().findViewById(R.id.tv_confirm).performClick();
            Activity guide = reached(launch(nextStarted()));
            guide.findViewById(R.id.tv_confirm).performClick();
            // The guide's choice restarts the app from the splash screen, which then starts the
            // intro.
            reached(launch(nextStarted()));
            Activity intro = reached(launch(nextStarted()));
            intro.findViewById(R.id.tv_skip).performClick();
            reached(launch(nextStarted()));
        } finally {
            Accounts.stopServer(server);
        }
    }

    private <T extends Activity> T reached(T activity) throws Exception {
        shot(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
        return activity;
    }

    private void shot(String name, View root) throws Exception {
        // Width and height are at least 1 because createBitmap throws IllegalArgumentException on
        // a zero size, which a view not yet laid out would give.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/start/" + (++shots) + "-" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Reached " + name + " (" + file + ")");
    }
}
