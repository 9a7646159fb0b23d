package testsupport;

import static org.robolectric.Shadows.shadowOf;
import static testsupport.Accounts.OTHER_DEVICE;
import static testsupport.Accounts.selectTab;
import static testsupport.Accounts.tap;
import static testsupport.AppRobolectric.app;
import static testsupport.AppRobolectric.launch;
import static testsupport.AppRobolectric.nextStarted;
import static testsupport.AppRobolectric.waitUntil;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.SynchronousExecutor;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.beldedex.neatreader.r2.main.NeatApplication;
import com.beldedex.neatreader.r2.main.R;
import com.beldedex.neatreader.r2.ui.MainActivity;
import com.beldedex.neatreader.r2.ui.OnlineTransferActivity;
import com.beldedex.neatreader.r2.view.ProgressButton;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import appserver.AppServer;

/** The cloud shelf as tests use it: WorkManager, the main screen of a member, books on the server. */
public final class CloudSupport {

    private CloudSupport() {
    }

    /**
     * WorkManager as the app configures it (its worker factory) with an in-memory work database,
     * its own bookkeeping on WorkManager's synchronous executor: enqueued work starts at once. The
     * workers themselves run on a background thread, as the app's workers insist (ThreadGuard).
     */
    public static void synchronousWorkManager() {
        NeatApplication application = NeatApplication.Companion.from(app());
        workers = Executors.newSingleThreadExecutor();
        Configuration config = new Configuration.Builder()
                .setWorkerFactory(application.getWorkManagerConfiguration().getWorkerFactory())
                .setExecutor(workers)
                .setTaskExecutor(new SynchronousExecutor())
                .build();
        workManager = new WorkManagerImpl(application, config, new WorkManagerTaskExecutor(config.getTaskExecutor()), true);
        WorkManagerImpl.setDelegate(workManager);
    }

    private static ExecutorService workers;
    private static WorkManagerImpl workManager;

    /** The main screen, transfers' notifications allowed, WorkManager as above. */
    public static MainActivity mainScreen() {
        shadowOf(app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        synchronousWorkManager();
        return AppRobolectric.mainScreen();
    }

    /** Ends what Accounts.startServer and mainScreen set up. */
    public static void tearDown(AppServer server) {
        Accounts.stopServer(server);
        if (workManager != null) {
            WorkManagerImpl.setDelegate(null);
            workManager.getWorkDatabase().close();
            workers.shutdownNow();
            workManager = null;
        }
    }

    /** A minimal EPUB book's bytes. */
    public static byte[] epub(String title) {
        return epub(title, null);
    }

    /** The same with a cover image (PNG bytes), when given. */
    public static byte[] epub(String title, byte[] coverPng) {
        try {
            File file = Books.writeEpub(File.createTempFile("book", ".epub"), title, coverPng);
            byte[] bytes = Files.readAllBytes(file.toPath());
            file.delete();
            return bytes;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * An API call the user's other device (Accounts.addUser) makes: form fields beside its
     * session, answering JSON.
     */
    public static JsonObject onOtherDevice(AppServer server, String token, String api, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "app/api_v2/" + api).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream o = c.getOutputStream()) {
            o.write(("token=" + URLEncoder.encode(token, "UTF-8") + "&deviceId=" + OTHER_DEVICE + "&" + form)
                    .getBytes(StandardCharsets.UTF_8));
        }
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** The view of the main screen's tab fragment with this tag, while it is shown. */
    public static View tab(MainActivity main, String tag) {
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment == null || fragment.isHidden() ? null : fragment.getView();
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
}
