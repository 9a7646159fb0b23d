package com.beldedex.neatreader.r2.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppRobolectric.app;
import static testsupport.AppRobolectric.launch;
import static testsupport.AppRobolectric.nextStarted;
import static testsupport.AppRobolectric.waitUntil;
import static testsupport.CloudSupport.downloadFirstCloudBook;
import static testsupport.CloudSupport.epub;
import static testsupport.CloudSupport.logIn;
import static testsupport.CloudSupport.mainScreen;
import static testsupport.CloudSupport.onWebsite;
import static testsupport.CloudSupport.signUpOnWebsite;
import static testsupport.CloudSupport.startServer;
import static testsupport.CloudSupport.tap;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.beldedex.neatreader.r2.main.R;
import com.beldedex.neatreader.r2.navigator.reader.BookReaderActivity;
import com.beldedex.neatreader.r2.navigator.reader.WebkitWebView;
import com.beldedex.neatreader.r2.ui.MainActivity;
import com.google.gson.JsonObject;

import appserver.AppServer;
import testsupport.CloudSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Reading progress, bookmarks and notes of a synced book, and the categories, kept in step with the server. */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest {
    private static final String EMAIL = "reader@example.com";
    private AppServer server;
    private String websiteToken;
    private String guid;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        websiteToken = signUpOnWebsite(server, EMAIL);
        guid = server.addCloudBook(EMAIL, "Walden", "Walden.epub", 1, epub("Walden"));
    }

    @After
    public void tearDown() {
        CloudSupport.tearDown(server);
    }

    /** A member's synced book, downloaded from the cloud tab and opened. */
    private BookReaderActivity openSyncedBook() {
        MainActivity main = mainScreen();
        logIn(main, EMAIL);
        tap(downloadFirstCloudBook(main));
        return launch(nextStarted());
    }

    private static WebkitWebView page(BookReaderActivity reader) {
        ViewGroup container = reader.findViewById(R.id.frame_reader_container);
        return (WebkitWebView) container.getChildAt(0);
    }

    /** What the page reports when it shows a position. */
    private static String pageAt(float progress) {
        return "{\"currentPosition\":{\"spineIndex\":0,\"pageIndex\":0,\"progress\":" + progress + ",\"pageCount\":1},"
                + "\"bookMark\":null,\"tocHref\":\"c1.xhtml\",\"tocTitle\":\"One\",\"pageInfo\":[1,1]}";
    }

    /** The book's reading progress, bookmarks or notes as the server holds them ("" if none). */
    private String onServer(String field) {
        try {
            JsonObject info = onWebsite(server, websiteToken, "getServerBookReadInfo", "bookGuid=" + guid);
            return info.has(field) && !info.get(field).isJsonNull() ? info.get(field).getAsString() : "";
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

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
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup colours = shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.cp_selection_menu);
        tap(firstClickable(colours));
        waitUntil(() -> onServer("note").contains("Walden"));
        System.out.println("bm " + onServer("bookMark") + " note " + onServer("note"));
    }
}
