package testsupport;

import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppRobolectric.app;
import static testsupport.AppRobolectric.launch;
import static testsupport.AppRobolectric.launcherIntent;
import static testsupport.AppRobolectric.nextStarted;
import static testsupport.AppRobolectric.waitUntil;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.SynchronousExecutor;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.beldedex.neatreader.r2.main.NeatApplication;
import com.beldedex.neatreader.r2.main.R;
import com.beldedex.neatreader.r2.ui.AccountActivity;
import com.beldedex.neatreader.r2.ui.MainActivity;
import com.beldedex.neatreader.utils.SharedPreferenceHelper;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import appserver.AppServer;
import config.AppVersionProvider;
import util.InputValidator;

/** A member's cloud shelf: the server stand-in, the main screen, a login, books, WorkManager. */
public final class CloudSupport {
    public static final String PASSWORD = "secret123";

    private CloudSupport() {
    }

    /** Starts the server stand-in and points the app at it. */
    public static AppServer startServer() throws IOException {
        AppServer server = new AppServer();
        server.start();
        System.setProperty(AppVersionProvider.SERVER_URL_SETTING, server.baseUrl());
        return server;
    }

    public static SharedPreferenceHelper prefs() {
        return NeatApplication.Companion.from(app()).getSpHelper();
    }

    /**
     * WorkManager as the app configures it (its worker factory), running work at once on the
     * calling thread; an in-memory work database.
     */
    public static void synchronousWorkManager() {
        NeatApplication application = NeatApplication.Companion.from(app());
        Configuration config = new Configuration.Builder()
                .setWorkerFactory(application.getWorkManagerConfiguration().getWorkerFactory())
                .setExecutor(new SynchronousExecutor())
                .setTaskExecutor(new SynchronousExecutor())
                .build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(application, config,
                new WorkManagerTaskExecutor(config.getTaskExecutor()), true));
    }

    /** A later start of the app: terms, guide and intro done, on to the main screen. */
    public static MainActivity mainScreen() {
        prefs().agreeUserTerms();
        prefs().saveAppLanguageAndServer(new int[]{1, 111});
        prefs().setIntroComplete();
        shadowOf(app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        launch(launcherIntent());
        return launch(nextStarted());
    }

    /** The user signs up on the website (a trial membership) ... */
    public static void signUpOnWebsite(AppServer server, String email) throws IOException {
        post(server.baseUrl() + "app/api_v2/registerAndGetTrialMembership",
                "username=" + URLEncoder.encode(email, "UTF-8")
                        + "&password=" + URLEncoder.encode(InputValidator.encryptPassword(PASSWORD), "UTF-8")
                        + "&deviceType=web&deviceInfo=%7B%7D&deviceId=website");
    }

    /** ... and logs in on the app: profile tab, sign in, the login screen. */
    public static void logIn(MainActivity main, String email) {
        selectTab(main, R.id.im_account);
        tap(main.findViewById(R.id.tv_nick_name));
        Intent accountIntent = nextStarted();
        AccountActivity account = launch(accountIntent);
        ((EditText) account.findViewById(R.id.edt_email)).setText(email);
        ((EditText) account.findViewById(R.id.edt_pwd)).setText(PASSWORD);
        ((CheckBox) account.findViewById(R.id.cbx_agreement)).setChecked(true);
        tap(account.findViewById(R.id.btn_go_login));
        waitUntil(account::isFinishing);
        shadowOf(main).receiveResult(accountIntent, shadowOf(account).getResultCode(),
                shadowOf(account).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void selectTab(MainActivity main, int itemId) {
        BottomNavigationView nav = main.findViewById(R.id.v_main_bottom_nav);
        pause();
        nav.setSelectedItemId(itemId);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap as a user makes it: not within the app's double-tap guard (500 ms) of the last one. */
    public static void tap(View view) {
        pause();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 600 ms, on the app's clocks and the wall clock. */
    private static void pause() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        try {
            Thread.sleep(600);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** A minimal EPUB 3 book: one chapter, a title. */
    public static byte[] epub(String title) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            ZipEntry mimetype = new ZipEntry("mimetype");
            mimetype.setMethod(ZipEntry.STORED);
            byte[] type = "application/epub+zip".getBytes(StandardCharsets.US_ASCII);
            mimetype.setSize(type.length);
            java.util.zip.CRC32 crc = new java.util.zip.CRC32();
            crc.update(type);
            mimetype.setCrc(crc.getValue());
            zip.putNextEntry(mimetype);
            zip.write(type);
            entry(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" "
                    + "xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles><rootfile "
                    + "full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
            entry(zip, "OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" "
                    + "version=\"3.0\" unique-identifier=\"id\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
                    + "<dc:identifier id=\"id\">urn:test:" + title + "</dc:identifier><dc:title>" + title
                    + "</dc:title><dc:language>en</dc:language></metadata><manifest>"
                    + "<item id=\"nav\" href=\"nav.xhtml\" media-type=\"application/xhtml+xml\" properties=\"nav\"/>"
                    + "<item id=\"c1\" href=\"c1.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
                    + "<spine><itemref idref=\"c1\"/></spine></package>");
            entry(zip, "OEBPS/nav.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:epub=\"http://www.idpf.org/2007/ops\">"
                    + "<body><nav epub:type=\"toc\"><ol><li><a href=\"c1.xhtml\">One</a></li></ol></nav></body></html>");
            entry(zip, "OEBPS/c1.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>One</title></head>"
                    + "<body><p>" + title + "</p></body></html>");
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return bytes.toByteArray();
    }

    private static void entry(ZipOutputStream zip, String name, String text) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String post(String url, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream o = c.getOutputStream()) {
            o.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
