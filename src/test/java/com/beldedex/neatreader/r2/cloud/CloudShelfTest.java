/*
 * Drives MainActivity against an AppServer started before each test, with a user created through
 * addUser. Each test logs in through the screen, switches tabs, taps views and polls with
 * waitUntil until asynchronous work shows. Where the server's own state matters, it asks the
 * server through onOtherDevice with the session that addUser returned. The tests cover listing,
 * searching and refreshing cloud books, uploading a local book and its cover, downloading and
 * opening one, removal, the free-user and lapsed-membership paths, a download whose file is gone,
 * and a disabled account.
 */
package com.beldedex.neatreader.r2.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppRobolectric.app;
import static testsupport.AppRobolectric.dialog;
import static testsupport.AppRobolectric.nextStarted;
import static testsupport.AppRobolectric.waitUntil;
import static testsupport.CloudSupport.onOtherDevice;
import static testsupport.CloudSupport.epub;
import static testsupport.CloudSupport.importOnline;
import static testsupport.Accounts.logIn;
import static testsupport.CloudSupport.mainScreen;
import static testsupport.Accounts.prefs;
import static testsupport.Accounts.selectTab;
import static testsupport.Accounts.addUser;
import static testsupport.Accounts.startServer;
import static testsupport.CloudSupport.tab;
import static testsupport.Accounts.tap;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Paint;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.beldedex.neatreader.r2.main.R;
import com.beldedex.neatreader.r2.ui.AccountActivity;
import com.beldedex.neatreader.r2.ui.MainActivity;
import com.beldedex.neatreader.r2.navigator.reader.BookReaderActivity;
import com.beldedex.neatreader.r2.view.CircleProgressBar;
import com.beldedex.neatreader.r2.view.ProgressButton;
import com.beldedex.neatreader.r2.view.TextProgressBar;
import com.beldedex.neatreader.services.BookLoadService;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import appserver.AppServer;
import testsupport.CloudSupport;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowToast;

/** The cloud tab: a member's cloud books, upload, download, removal. */
@RunWith(RobolectricTestRunner.class)
public class CloudShelfTest {
    /**
     * The same credentials create the account in setUp and sign in through the screen in every
     * test.
     */
    private static final String EMAIL = "reader@example.com";
    private static final String PASSWORD = "secret123";
    private AppServer server;
    /** The session of the user's other device, where the user signed up. */
    private String otherDevice;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        // addUser returns a session separate from the app's login; onOtherDevice later uses it to
        // read and change the server as a second client.
        otherDevice = addUser(EMAIL, PASSWORD);
    }

    @After
    public void tearDown() {
        CloudSupport.tearDown(server);
    }

    /**
     * Returns null when tab gives no view for CLOUD_FRAGMENT, or when that view holds no
     * rv_cloud_book; aFreeUserGetsThePageThatLeadsToMembership asserts this null.
     */
    private static RecyclerView cloudList(MainActivity main) {
        View cloud = tab(main, "CLOUD_FRAGMENT");
        return cloud == null ? null : cloud.findViewById(R.id.rv_cloud_book);
    }

    /** The names on the cloud list, once the list shows that many books. */
    private static String[] cloudRows(MainActivity main, int count, int textId) {
        // Polls until the adapter holds exactly count rows and the first row is bound, so after a
        // filter change or refresh it waits for the new list rather than reading the old one.
        waitUntil(() -> cloudList(main) != null && cloudList(main).getAdapter() != null
                && cloudList(main).getAdapter().getItemCount() == count
                && cloudList(main).findViewHolderForAdapterPosition(0) != null);
        RecyclerView list = cloudList(main);
        String[] rows = new String[count];
        for (int i = 0; i < count; i++) {
            // Only rows scrolled into view have a ViewHolder; scrolling and then idling the main
            // looper lets the RecyclerView lay out and bind position i before it is read.
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            TextView text = list.findViewHolderForAdapterPosition(i).itemView.findViewById(textId);
            rows[i] = text.getText().toString();
        }
        // Leaves the list at the top, since callers then reach the first row through
        // findViewHolderForAdapterPosition(0).
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        return rows;
    }

    @Test
    public void memberSeesCloudBooksWithSizesSearchesAndRefreshes() throws Exception {
        byte[] alpha = epub("Alpha");
        byte[] beta = epub("Beta");
        server.addCloudBook(EMAIL, "Alpha", 1, alpha);
        server.addCloudBook(EMAIL, "Beta", 1, beta);
        MainActivity main = mainScreen();
        logIn(main, EMAIL, PASSWORD);
        selectTab(main, R.id.im_cloud);

        // Newest first; the two arrived together.
        assertEquals(Set.of("Alpha", "Beta"), Set.of(cloudRows(main, 2, R.id.tv_cloud_book_name)));
        // A size is the byte count over 1024 with one decimal and a K, in the default locale; for
        // example, 2048 bytes gives "2.0K". Both rows are expected to show alpha's size, so the
        // two generated books must be the same length.
        String size = String.format(Locale.getDefault(), "%.1fK", alpha.length / 1024.0);
        assertEquals(List.of(size, size), List.of(cloudRows(main, 2, R.id.tv_cloud_book_info)));
        // The storage bar: the books' total in MB of the 10 GB the cloud holds.
        Field barText = TextProgressBar.class.getDeclaredField("progressText");
        barText.setAccessible(true);
        // Expected MB: the total in KB is rounded to one decimal with Locale.US so parseFloat can
        // read the dot, then divided by 1024 as a float; for 3000 bytes that is 2.9296875 KB, then
        // "2.9", then 2.9f / 1024. Concatenation uses Float.toString, so the expected text carries
        // the float's own digits.
        float totalMb = Float.parseFloat(String.format(Locale.US, "%.1f", (alpha.length + beta.length) / 1024.0)) / 1024;
        View bar = tab(main, "CLOUD_FRAGMENT").findViewById(R.id.pgs_cloud_storage);
        assertEquals(totalMb + "MB / 10G", barText.get(bar));
        // All of it shows: the row the bar draws it in is wide enough and does not clip it, and the bar is as tall.
        Field barPaint = TextProgressBar.class.getDeclaredField("mPaint");
        barPaint.setAccessible(true);
        // The bar's paint gives the width and size the label is drawn with, which are checked
        // against the parent row's width and the bar's height.
        Paint paint = (Paint) barPaint.get(bar);
        ViewGroup row = (ViewGroup) bar.getParent();
        assertTrue(!row.getClipChildren() && paint.measureText(totalMb + "MB / 10G") <= row.getWidth()
                && paint.getTextSize() <= bar.getHeight());

        ((EditText) tab(main, "CLOUD_FRAGMENT").findViewById(R.id.tv_content_filter)).setText("bet");
        // Typing "bet" leaves only Beta; cloudRows waits for the filtered count of one.
        assertEquals("Beta", cloudRows(main, 1, R.id.tv_cloud_book_name)[0]);
        ((EditText) tab(main, "CLOUD_FRAGMENT").findViewById(R.id.tv_content_filter)).setText("");
        // Waiting for both rows again makes sure the filter is cleared before Gamma is added, so
        // the later count of three can only come from the refresh.
        cloudRows(main, 2, R.id.tv_cloud_book_name);

        // Added after the list loaded, Gamma can reach the screen only through a new fetch.
        server.addCloudBook(EMAIL, "Gamma", 1, epub("Gamma"));
        // Back at the top of the list, the user pulls it down.
        ((AppBarLayout) tab(main, "CLOUD_FRAGMENT").findViewById(R.id.app_bar)).setExpanded(true, false);
        shadowOf(Looper.getMainLooper()).idle();
        ((SmartRefreshLayout) tab(main, "CLOUD_FRAGMENT").findViewById(R.id.lyt_cloud_refresh)).autoRefresh();
        assertEquals("Gamma", cloudRows(main, 3, R.id.tv_cloud_book_name)[0]);
    }

    /** The shelf row showing this book name. */
    private static View shelfRow(MainActivity main, String name) {
        View[] row = new View[1];
        waitUntil(() -> {
            // Only rows currently attached as children are scanned, so the book must be among the
            // visible rows; the list is looked up again on each poll.
            RecyclerView list = tab(main, "BOOK_LIB_FRAGMENT").findViewById(R.id.rv_lib_book_list);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView text = list.getChildAt(i).findViewById(R.id.tv_book_name);
                if (text != null && text.getText().toString().equals(name)) {
                    row[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return row[0];
    }

    @Test
    public void aLocalBookGoesUpToTheCloudAndShowsAsSynced() {
        // The returned code is passed to importOnline, which brings the book onto the shelf as a
        // local book.
        String code = server.addTransferBook("Walden.epub", 1, epub("Walden"));
        MainActivity main = mainScreen();
        logIn(main, EMAIL, PASSWORD);
        importOnline(main, code);
        selectTab(main, R.id.im_book_lib);
        CircleProgressBar button = shelfRow(main, "Walden").findViewById(R.id.pgs_book_load);
        assertEquals(6, button.getStatus()); // the upload button
        // The service is bound before the tap so its shadow is at hand when the upload puts the
        // service in the foreground.
        ShadowService service = shadowOf(bookLoadService());
        tap(button);
        // The tap switches the button to STATUS_LOADING at once, before the upload has run.
        assertEquals(CircleProgressBar.STATUS_LOADING, button.getStatus());
        // The transfer service goes to the foreground (caught before the main thread can finish the upload).
        waitUntil(() -> service.getLastForegroundNotification() != null);
        assertEquals(main.getString(com.beldedex.neatreader.r2.nrshared.R.string.book_load_notification_title),
                shadowOf(service.getLastForegroundNotification()).getContentTitle());
        // Synced: the row has no transfer button any more, and the service has left the foreground.
        waitUntil(() -> button.getVisibility() == View.GONE);
        assertEquals(100, button.getProgress());
        waitUntil(service::isForegroundStopped);

        selectTab(main, R.id.im_cloud);
        // The cloud tab now lists the uploaded book, and its button shows the read text, as it
        // does for a downloaded book.
        assertEquals("Walden", cloudRows(main, 1, R.id.tv_cloud_book_name)[0]);
        assertEquals(main.getString(com.beldedex.neatreader.r2.nrshared.R.string.read),
                cloudRows(main, 1, R.id.pgs_cloud_book)[0]);
    }

    @Test
    public void aBookWithACoverSendsItsCoverAfterTheFile() throws Exception {
        // A blank 60 by 90 RGB image, encoded as PNG, is what epub embeds as the cover.
        BufferedImage image = new BufferedImage(60, 90, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        String code = server.addTransferBook("Walden.epub", 1, epub("Walden", png.toByteArray()));
        MainActivity main = mainScreen();
        logIn(main, EMAIL, PASSWORD);
        importOnline(main, code);
        selectTab(main, R.id.im_book_lib);
        CircleProgressBar button = shelfRow(main, "Walden").findViewById(R.id.pgs_book_load);
        tap(button);
        // The hidden button marks the upload as finished before the server is queried.
        waitUntil(() -> button.getVisibility() == View.GONE);

        JsonObject book = onOtherDevice(server, otherDevice, "getCloudBookList", "fileType=123456")
                .getAsJsonArray("bookList").get(0).getAsJsonObject();
        // The cover's address is the book file's ossAddress with "-cover" appended.
        assertEquals(book.get("ossAddress").getAsString() + "-cover", book.get("bookCover").getAsString());
    }

    /** The app's transfer service, as a client binding it gets it. */
    private static BookLoadService bookLoadService() {
        // bindService with BIND_AUTO_CREATE creates the service when needed and delivers the
        // binder asynchronously, so waitUntil polls the array until onServiceConnected fills it;
        // this method never unbinds.
        BookLoadService[] service = new BookLoadService[1];
        app().bindService(new Intent(app(), BookLoadService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service[0] = ((BookLoadService.LocalBinder) binder).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        waitUntil(() -> service[0] != null);
        return service[0];
    }

    @Test
    public void aCloudOnlyBookDownloadsIntoTheLibraryAndOpens() throws Exception {
        byte[] walden = epub("Walden");
        String guid = server.addCloudBook(EMAIL, "Walden", 1, walden);
        MainActivity main = mainScreen();
        logIn(main, EMAIL, PASSWORD);
        selectTab(main, R.id.im_cloud);
        // Before the tap, the button shows the need_download text.
        assertEquals(main.getString(com.beldedex.neatreader.r2.nrshared.R.string.need_download),
                cloudRows(main, 1, R.id.pgs_cloud_book)[0]);

        // Position 0 has a holder because cloudRows left the list scrolled to the top.
        ProgressButton button = cloudList(main).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.pgs_cloud_book);
        tap(button);
        String read = main.getString(com.beldedex.neatreader.r2.nrshared.R.string.read);
        // The button text turning to the read string marks the end of the download.
        waitUntil(() -> button.getText().toString().equals(read));
        // The file is written under the app's external "library" directory, in a folder named by
        // the guid, as guid.epub.
        File book = new File(app().getExternalFilesDir("library"), guid + "/" + guid + ".epub");
        assertArrayEquals(walden, Files.readAllBytes(book.toPath()));
        // The wake lock taken for the transfer goes once no transfer is left.
        waitUntil(() -> ReflectionHelpers.getField(main, "wakeLock") == null);

        // Once the book is local, tapping the same button opens it in BookReaderActivity instead
        // of downloading it.
        tap(button);
        assertEquals(BookReaderActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void removingABookTakesItOffTheServerAndTheTab() throws Exception {
        server.addCloudBook(EMAIL, "Alpha", 1, epub("Alpha"));
        MainActivity main = mainScreen();
        logIn(main, EMAIL, PASSWORD);
        // Beta is added after login yet is listed first, since the list is fetched when the tab
        // opens and is ordered newest first.
        server.addCloudBook(EMAIL, "Beta", 1, epub("Beta"));
        selectTab(main, R.id.im_cloud);
        assertEquals("Beta", cloudRows(main, 2, R.id.tv_cloud_book_name)[0]);

        // The menu of the first row, Beta, opens BOOK_REMOVE_DIALOG, whose remove entry deletes
        // the book.
        tap(cloudList(main).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ibtn_cloud_menu));
        tap(dialog(main, "BOOK_REMOVE_DIALOG").requireView().findViewById(R.id.remove_tv));
        assertEquals("Alpha", cloudRows(main, 1, R.id.tv_cloud_book_name)[0]);
        // The other device's view of the server confirms that only Beta is gone.
        String onServer = onOtherDevice(server, otherDevice, "getCloudBookList", "fileType=123456").toString();
        assertTrue(onServer.contains("Alpha"));
        assertFalse(onServer.contains("Beta"));
    }

    @Test
    public void aFreeUserGetsThePageThatLeadsToMembership() throws Exception {
        // Membership ends before login, so the stored membership reads 0.
        server.endMembership(EMAIL);
        MainActivity main = mainScreen();
        logIn(main, EMAIL, PASSWORD);
        assertEquals(0, prefs().getMembership());
        selectTab(main, R.id.im_cloud);

        // No cloud list exists; the tab shows CLOUD_UNLOGIN_FRAGMENT instead, whose confirm view
        // opens AccountActivity.
        assertNull(cloudList(main));
        tap(tab(main, "CLOUD_UNLOGIN_FRAGMENT").findViewById(R.id.tv_cloud_unlogin_confirm));
        Intent account = nextStarted();
        assertEquals(AccountActivity.class.getName(), account.getComponent().getClassName());
        assertEquals(6, account.getIntExtra("IS_SIGN_UP", 0));
    }

    @Test
    public void aMembershipThatRanOutSinceLoginIsRefusedByTheServer() {
        String code = server.addTransferBook("Walden.epub", 1, epub("Walden"));
        MainActivity main = mainScreen();
        logIn(main, EMAIL, PASSWORD);
        importOnline(main, code);
        server.endMembership(EMAIL);

        // The app still takes the user for a member; the server's list says otherwise.
        selectTab(main, R.id.im_cloud);
        waitUntil(() -> "Membership required".equals(ShadowToast.getTextOfLatestToast()));
        waitUntil(() -> cloudList(main).getAdapter() != null);
        // The adapter is set, yet no row view with a book name exists, so the list is empty.
        assertNull(cloudList(main).findViewById(R.id.tv_cloud_book_name));

        // Nor does it hand out upload credentials: the book stays local, its upload button back.
        selectTab(main, R.id.im_book_lib);
        CircleProgressBar button = shelfRow(main, "Walden").findViewById(R.id.pgs_book_load);
        tap(button);
        String refused = main.getString(com.beldedex.neatreader.r2.nrshared.R.string.upload_oss_token_failed);
        waitUntil(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        // The row is looked up anew on each poll, and its button must return to status 6.
        waitUntil(() -> shelfRow(main, "Walden").<CircleProgressBar>findViewById(R.id.pgs_book_load).getStatus() == 6);
    }

    @Test
    public void aDownloadWhoseFileIsGoneFailsAndLeavesNothingBehind() throws Exception {
        String guid = server.addCloudBook(EMAIL, "Walden", 1, epub("Walden"));
        MainActivity main = mainScreen();
        logIn(main, EMAIL, PASSWORD);
        selectTab(main, R.id.im_cloud);
        String needDownload = main.getString(com.beldedex.neatreader.r2.nrshared.R.string.need_download);
        // The book first shows as needing a download, so the tap below starts one.
        assertEquals(needDownload, cloudRows(main, 1, R.id.pgs_cloud_book)[0]);
        // Meanwhile the other device removed it.
        onOtherDevice(server, otherDevice, "deleteCloudBook", "bookGuid=" + guid);

        // The removal happened after the list loaded, so the row is still there to tap.
        ProgressButton button = cloudList(main).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.pgs_cloud_book);
        tap(button);
        // The failure surfaces as a toast whose text contains the HTTP status 404.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("404"));
        waitUntil(() -> needDownload.equals(button.getText().toString()));
        // Neither the file nor its guid folder is left in the library directory.
        assertFalse(new File(app().getExternalFilesDir("library"), guid).exists());
    }

    @Test
    public void aDisabledAccountGetsTheDialogThatSignsItOut() {
        server.addCloudBook(EMAIL, "Walden", 1, epub("Walden"));
        MainActivity main = mainScreen();
        logIn(main, EMAIL, PASSWORD);
        selectTab(main, R.id.im_cloud);
        // Waiting for the row first means the account is disabled only after the list has loaded,
        // so it is the tap's request that meets the disabled account.
        cloudRows(main, 1, R.id.tv_cloud_book_name);
        server.disableUser(EMAIL);

        tap(cloudList(main).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.pgs_cloud_book));
        // The dialog is found by its fragment tag, and its platform dialog is cast to AlertDialog
        // to reach the buttons.
        AlertDialog disabled = (AlertDialog) dialog(main, "TAG_NeatAlertDialog").getDialog();
        disabled.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming signs the user out, and the stored token goes to null.
        waitUntil(() -> prefs().getUserToken() == null);
    }
}
