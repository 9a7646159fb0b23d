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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.SynchronousExecutor;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.beldedex.neatreader.r2.main.NeatApplication;
import com.beldedex.neatreader.r2.main.R;
import com.beldedex.neatreader.r2.ui.AccountActivity;
import com.beldedex.neatreader.r2.ui.MainActivity;
import com.beldedex.neatreader.r2.ui.OnlineTransferActivity;
import com.beldedex.neatreader.r2.view.ProgressButton;
import com.beldedex.neatreader.utils.SharedPreferenceHelper;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.concurrent.Executors;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import appserver.AppServer;
import config.AppVersionProvider;
import util.InputValidator;

/** A member's cloud shelf: the server stand-in, the main screen, a login, books, WorkManager. */
public final class CloudSupport {
    public static final String PASSWORD = "secret123";
    private static final String WEBSITE = "website";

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
     * WorkManager as the app configures it (its worker factory) with an in-memory work database,
     * its own bookkeeping on WorkManager's synchronous executor: enqueued work starts at once. The
     * workers themselves run on a background thread, as the app's workers insist (ThreadGuard).
     */
    public static void synchronousWorkManager() {
        NeatApplication application = NeatApplication.Companion.from(app());
        Configuration config = new Configuration.Builder()
                .setWorkerFactory(application.getWorkManagerConfiguration().getWorkerFactory())
                .setExecutor(Executors.newSingleThreadExecutor())
                .setTaskExecutor(new SynchronousExecutor())
                .build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(application, config,
                new WorkManagerTaskExecutor(config.getTaskExecutor()), true));
    }

    /** Ends what startServer and mainScreen set up. */
    public static void tearDown(AppServer server) {
        server.stop();
        System.clearProperty(AppVersionProvider.SERVER_URL_SETTING);
        WorkManagerImpl.setDelegate(null);
    }

    /** A later start of the app: terms, guide and intro done, on to the main screen. */
    public static MainActivity mainScreen() {
        prefs().agreeUserTerms();
        prefs().saveAppLanguageAndServer(new int[]{1, 111});
        prefs().setIntroComplete();
        shadowOf(app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        synchronousWorkManager();
        launch(launcherIntent());
        return launch(nextStarted());
    }

    /** The user signs up on the website (a trial membership; returns the website's session) ... */
    public static String signUpOnWebsite(AppServer server, String email) throws IOException {
        String answer = post(server.baseUrl() + "app/api_v2/registerAndGetTrialMembership",
                "username=" + URLEncoder.encode(email, "UTF-8")
                        + "&password=" + URLEncoder.encode(InputValidator.encryptPassword(PASSWORD), "UTF-8")
                        + "&deviceType=web&deviceInfo=%7B%7D&deviceId=" + WEBSITE);
        return JsonParser.parseString(answer).getAsJsonObject().get("token").getAsString();
    }

    /** The cloud list as the website shows it to the same user. */
    public static String cloudListOnWebsite(AppServer server, String websiteToken) throws IOException {
        return onWebsite(server, websiteToken, "getCloudBookList", "fileType=123456").toString();
    }

    /** An API call the website makes for the user (form fields beside its session), answering JSON. */
    public static JsonObject onWebsite(AppServer server, String websiteToken, String api, String form)
            throws IOException {
        return JsonParser.parseString(post(server.baseUrl() + "app/api_v2/" + api, "token="
                + URLEncoder.encode(websiteToken, "UTF-8") + "&deviceId=" + WEBSITE + "&" + form)).getAsJsonObject();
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

    /** Shelf tab, add, "online": the online transfer screen. */
    public static OnlineTransferActivity openOnlineTransfer(MainActivity main) {
        selectTab(main, R.id.im_book_lib);
        tap(tab(main, "BOOK_LIB_FRAGMENT").findViewById(R.id.ibtn_add));
        tap(AppRobolectric.dialog(main, "ADD_BOOK_DIALOG").requireView().findViewById(R.id.tv_online_book));
        return launch(nextStarted());
    }

    /** A book sent on the website, fetched with its code and kept on the shelf (back, not "read now"). */
    public static void importOnline(MainActivity main, String code) {
        OnlineTransferActivity transfer = openOnlineTransfer(main);
        ((EditText) transfer.findViewById(R.id.edt_online_code)).setText(code);
        Button start = transfer.findViewById(R.id.btn_online_start);
        tap(start);
        String done = transfer.getString(com.beldedex.neatreader.r2.nrshared.R.string.online_transfer_book_complete);
        waitUntil(() -> start.getText().toString().equals(done));
        transfer.onBackPressed();
        shadowOf(main).receiveResult(transfer.getIntent(), shadowOf(transfer).getResultCode(),
                shadowOf(transfer).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Cloud tab: the first book's "need download" button, tapped; returns the button once it reads "read". */
    public static ProgressButton downloadFirstCloudBook(MainActivity main) {
        selectTab(main, R.id.im_cloud);
        ProgressButton[] button = new ProgressButton[1];
        waitUntil(() -> {
            RecyclerView list = tab(main, "CLOUD_FRAGMENT").findViewById(R.id.rv_cloud_book);
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
            button[0] = row == null ? null : row.itemView.findViewById(R.id.pgs_cloud_book);
            return button[0] != null;
        });
        tap(button[0]);
        String read = main.getString(com.beldedex.neatreader.r2.nrshared.R.string.read);
        waitUntil(() -> button[0].getText().toString().equals(read));
        return button[0];
    }

    /** The view of the main screen's tab fragment with this tag, while it is shown. */
    public static View tab(MainActivity main, String tag) {
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment == null || fragment.isHidden() ? null : fragment.getView();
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
            mimetype.setTime(0);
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
        ZipEntry entry = new ZipEntry(name);
        entry.setTime(0); // the same bytes for the same book
        zip.putNextEntry(entry);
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
