/*
 * Drives the reader against an AppServer holding one cloud book per test. openSyncedBook logs in,
 * downloads that book from the cloud tab and launches BookReaderActivity from the intent it
 * starts. Tests then feed the page's callbacks directly, through onPaginationChanged and
 * showSelectionMenu, and poll onServer, which reads the book's state on the server as the other
 * device. Connectivity is switched with Robolectric shadows and a CONNECTIVITY_ACTION broadcast,
 * and pending work is read from the Realm SyncTask and from WorkManager's tagged jobs.
 */
package com.beldedex.neatreader.r2.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppRobolectric.app;
import static testsupport.AppRobolectric.launch;
import static testsupport.AppRobolectric.nextStarted;
import static testsupport.AppRobolectric.waitUntil;
import static testsupport.CloudSupport.downloadFirstCloudBook;
import static testsupport.CloudSupport.epub;
import static testsupport.Accounts.logIn;
import static testsupport.CloudSupport.mainScreen;
import static testsupport.CloudSupport.onOtherDevice;
import static testsupport.Accounts.prefs;
import static testsupport.Accounts.addUser;
import static testsupport.Accounts.startServer;
import static testsupport.Accounts.tap;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.work.WorkManager;

import com.beldedex.neatreader.core.datautils.BookSyncRepository;
import com.beldedex.neatreader.r2.database.SyncTask;
import com.beldedex.neatreader.r2.main.R;
import com.beldedex.neatreader.r2.navigator.reader.BookReaderActivity;
import com.beldedex.neatreader.r2.navigator.reader.WebkitWebView;
import com.beldedex.neatreader.r2.ui.MainActivity;
import com.beldedex.neatreader.r2.view.ProgressButton;
import com.beldedex.neatreader.r2.work.SingleSyncWorker;
import com.google.gson.JsonObject;

import appserver.AppServer;
import testsupport.CloudSupport;

import java.net.URLEncoder;
import java.util.Optional;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import io.realm.Realm;

/** Reading progress, bookmarks and notes of a synced book, and the categories, kept in step with the server. */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest {
    private static final String EMAIL = "reader@example.com";
    private static final String PASSWORD = "secret123";
    private AppServer server;
    /** The session of the user's other device, where the user signed up. */
    private String otherDevice;
    private String guid;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        otherDevice = addUser(EMAIL, PASSWORD);
        // Every test works on this one book, and onServer and syncTask look it up by this guid.
        guid = server.addCloudBook(EMAIL, "Walden", 1, epub("Walden"));
    }

    @After
    public void tearDown() {
        CloudSupport.tearDown(server);
    }

    /** A member's synced book, downloaded from the cloud tab and opened. */
    private BookReaderActivity openSyncedBook() {
        MainActivity main = mainScreen();
        logIn(main, EMAIL, PASSWORD);
        tap(downloadFirstCloudBook(main));
        // Tapping the button that downloadFirstCloudBook returns starts the reader; launch builds
        // the activity from that intent.
        return launch(nextStarted());
    }

    private static WebkitWebView page(BookReaderActivity reader) {
        // The page view is the container's first child.
        ViewGroup container = reader.findViewById(R.id.frame_reader_container);
        return (WebkitWebView) container.getChildAt(0);
    }

    /** What the page reports when it shows a position. */
    private static String pageAt(float progress) {
        // The progress is spliced in with Float.toString, so 0.5f gives "0.5" and 0.25f gives
        // "0.25", the strings the tests later look for on the server.
        return "{\"currentPosition\":{\"spineIndex\":0,\"pageIndex\":0,\"progress\":" + progress + ",\"pageCount\":1},"
                + "\"bookMark\":null,\"tocHref\":\"c1.xhtml\",\"tocTitle\":\"One\",\"pageInfo\":[1,1]}";
    }

    /** The book's reading progress, bookmarks or notes as the server holds them ("" if none). */
    private String onServer(String field) {
        try {
            JsonObject info = onOtherDevice(server, otherDevice, "getServerBookReadInfo", "bookGuid=" + guid);
            // A missing or JSON-null field yields "", and any failure becomes an AssertionError,
            // so the method declares no exception and can sit inside waitUntil conditions.
            return info.has(field) && !info.get(field).isJsonNull() ? info.get(field).getAsString() : "";
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Depth-first search for the first view with a click listener; returns null if the group holds
     * none.
     */
    private static View firstClickable(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.hasOnClickListeners()) return child;
            if (child instanceof ViewGroup && firstClickable((ViewGroup) child) != null) return firstClickable((ViewGroup) child);
        }
        return null;
    }

    @Test
    public void progressBookmarksAndNotesOfASyncedBookGoUp() throws Exception {
        BookReaderActivity reader = openSyncedBook();
        page(reader).onPaginationChanged(pageAt(0.5f));
        waitUntil(() -> onServer("readProgress").contains("0.5"));

        tap(reader.findViewById(R.id.content_top_bookmark));
        waitUntil(() -> onServer("bookMark").contains("\"spineIndex\":0"));

        // The reader selects a word; the page offers the menu; a colour highlights it.
        page(reader).showSelectionMenu("{\"type\":\"create\",\"position\":{\"x\":10,\"y\":10,\"width\":40,"
                + "\"height\":12,\"top\":10,\"right\":50,\"bottom\":22,\"left\":10},\"note\":{\"guid\":\"n1\","
                + "\"spineIndex\":0,\"startCharIndex\":0,\"endCharIndex\":6,\"color\":-1,\"text\":\"Walden\","
                + "\"note\":null,\"updateTime\":1}}");
        // Idling lets the selection menu's popup window open before its content is read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup colours = shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.cp_selection_menu);
        // The first clickable view in the colour picker picks a colour, which saves the highlight
        // as a note.
        tap(firstClickable(colours));
        waitUntil(() -> onServer("note").contains("Walden"));
    }

    /** The system's connectivity changes and it tells the registered receivers. */
    private static void setOnline(boolean online) {
        ConnectivityManager connectivity = app().getSystemService(ConnectivityManager.class);
        if (online) {
            // Online means an active, connected Wi-Fi NetworkInfo plus capabilities with
            // TRANSPORT_WIFI on the active network; offline means no active network info at all.
            NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
            shadowOf(connectivity).setActiveNetworkInfo(wifi);
            NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
            shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        } else {
            shadowOf(connectivity).setActiveNetworkInfo(null);
        }
        // The broadcast reaches receivers registered for CONNECTIVITY_ACTION, and idling the main
        // looper runs them before setOnline returns.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void offlineChangesWaitAsSyncTasksAndGoUpWhenTheNetworkComesBack() throws Exception {
        BookReaderActivity reader = openSyncedBook();
        // Going offline before the changes means they cannot reach the server when they are made.
        setOnline(false);
        page(reader).onPaginationChanged(pageAt(0.25f));
        tap(reader.findViewById(R.id.content_top_bookmark));
        // Meanwhile the categories change on the other device.
        String categories = "[{\"guid\":\"c1\",\"name\":\"Essays\",\"color\":1,\"bookGuidSet\":[\"" + guid + "\"]}]";
        // The categories change through the other device, stamped with the current time as their
        // update time.
        onOtherDevice(server, otherDevice, "updateServerCategoryInfo", "categoryInfo="
                + URLEncoder.encode(categories, "UTF-8") + "&categoryInfoUpdateTime=" + System.currentTimeMillis());
        // The pause and idle give any background work a chance to run while offline, so the empty
        // values below show that nothing went up, not merely that nothing had been tried yet.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", onServer("readProgress"));
        assertEquals("", onServer("bookMark"));

        setOnline(true);
        waitUntil(() -> onServer("readProgress").contains("0.25") && onServer("bookMark").contains("spineIndex"));
        // The categories must arrive exactly as the other device stored them, compared with the
        // string kept in preferences.
        waitUntil(() -> categories.equals(prefs().getBookCategory()));
    }

    /** The book's pending sync task, as the workers read it. */
    private Optional<SyncTask> syncTask() {
        // The Realm is closed in finally, even when the lookup throws; the Optional is empty when
        // the book has no pending task.
        Realm realm = BookSyncRepository.getInstance().getRealm();
        try {
            return BookSyncRepository.getInstance().findSyncTask(realm, guid);
        } finally {
            BookSyncRepository.getInstance().closeRealm(realm);
        }
    }

    /** Whether every single-book sync the reader asked for has run. */
    private static boolean syncsDone() {
        try {
            // get() blocks until WorkManager answers, and allMatch is true for an empty list, so
            // with no tagged work this reports done.
            return WorkManager.getInstance(app()).getWorkInfosByTag(SingleSyncWorker.class.getName()).get()
                    .stream().allMatch(work -> work.getState().isFinished());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void syncedProgressLeavesTheSyncTaskAndABookmarkTheServerMissedStays() throws Exception {
        BookReaderActivity reader = openSyncedBook();
        page(reader).onPaginationChanged(pageAt(0.5f));
        // A successful sync removes the task, so both conditions must hold.
        waitUntil(() -> onServer("readProgress").contains("0.5") && !syncTask().isPresent());

        // A bookmark made offline; the server is down when the network comes back.
        setOnline(false);
        tap(reader.findViewById(R.id.content_top_bookmark));
        // While offline, the bookmark waits in the book's sync task.
        waitUntil(() -> syncTask().map(task -> task.getBookMark() != null).orElse(false));
        // Stopping the server before going online makes the next sync attempt fail.
        server.stop();
        setOnline(true);
        // The new position asks for a single-book sync while the server is down.
        page(reader).onPaginationChanged(pageAt(0.75f));
        waitUntil(CloudSyncTest::syncsDone);
        // Once every such sync has finished, the bookmark is still in the task rather than
        // dropped.
        assertNotNull(syncTask().get().getBookMark());
    }

    @Test
    public void theSyncDialogGoesWhenTheSyncEndsAfterTheScreenIsRebuilt() {
        MainActivity main = mainScreen();
        logIn(main, EMAIL, PASSWORD);
        // A second MainActivity is built from the same intent and taken through setup; the
        // connectivity change below is checked on it.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup();
        setOnline(false);
        setOnline(true);
        // Going offline and back online puts up BATCH_SYNC_LOADING on that screen.
        assertNotNull(screen.get().getSupportFragmentManager().findFragmentByTag("BATCH_SYNC_LOADING"));

        // As on a device, unbinding from the transfer service reports no disconnect.
        shadowOf(app()).setUnbindServiceCallsOnServiceDisconnected(false);
        // recreate destroys the screen and builds a new one, and the dialog must still go away
        // when the sync ends.
        screen.recreate();
        waitUntil(() -> screen.get().getSupportFragmentManager().findFragmentByTag("BATCH_SYNC_LOADING") == null);
    }

    @Test
    public void openingABookTakesTheServersNewerProgress() throws Exception {
        MainActivity main = mainScreen();
        logIn(main, EMAIL, PASSWORD);
        // The book is downloaded before the other device moves its progress, so the newer progress
        // reaches the server after the download.
        ProgressButton read = downloadFirstCloudBook(main);
        // Another device read on.
        String progress = "{\"spineIndex\":0,\"progress\":0.75}";
        onOtherDevice(server, otherDevice, "updateServerReadProgress", "bookGuid=" + guid + "&readProgress="
                + URLEncoder.encode(progress, "UTF-8") + "&updateTime=" + System.currentTimeMillis());

        tap(read);
        // The facade's read progress must become exactly the server's JSON.
        BookReaderActivity reader = launch(nextStarted());
        // The reader now stands at the server's position (and has sent the page there).
        waitUntil(() -> progress.equals(reader.getBookReaderFacade().getReadProgress()));
    }
}
