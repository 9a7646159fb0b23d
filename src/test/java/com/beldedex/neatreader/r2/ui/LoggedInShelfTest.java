/*
 * Drives the shelf of a signed-in user against a local AppServer that is started before each test
 * and stopped after it. Books are put on the device with storeBook or only on the server with
 * addCloudBook, and then loggedInShelf signs in and opens the shelf. The cloud list reaches the
 * shelf asynchronously, so each test waits for the expected title count before it acts. The tests
 * then check each row's transfer button, the filter dialog and batch clearing, finding dialogs by
 * their fragment tags.
 */
package com.beldedex.neatreader.r2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static testsupport.AppRobolectric.dialog;
import static testsupport.ShelfScreen.loggedInShelf;
import static testsupport.AppRobolectric.waitUntil;
import static testsupport.ShelfScreen.longPress;
import static testsupport.ShelfScreen.shelf;
import static testsupport.ShelfScreen.shelfRow;
import static testsupport.ShelfScreen.shelfTitles;
import static testsupport.ShelfScreen.storeBook;
import static testsupport.ShelfScreen.storedBooks;

import android.view.View;
import android.widget.ImageView;

import com.beldedex.neatreader.r2.database.BookInfo;
import com.beldedex.neatreader.r2.main.R;
import com.beldedex.neatreader.r2.view.CircleProgressBar;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Arrays;
import java.util.HashSet;

import appserver.AppServer;
import testsupport.Accounts;
import testsupport.CloudSupport;

/** The shelf of a logged-in user: books on this device and books only in the cloud. */
@RunWith(RobolectricTestRunner.class)
public class LoggedInShelfTest {

    /**
     * The account that startServer registers and loggedInShelf signs in with; the two must match
     * or sign-in fails.
     */
    private static final String EMAIL = "reader@example.com";
    private static final String PASSWORD = "secret123";
    /**
     * Read times are offset by whole hours from now, which fixes the order of the stored books.
     */
    private static final long HOUR = 3_600_000L;
    private AppServer server;

    @Before
    public void startServer() throws IOException {
        // A fresh server per test, so cloud books added in one test never reach another.
        server = Accounts.startServer();
        Accounts.addUser(EMAIL, PASSWORD);
    }

    @After
    public void stopServer() {
        Accounts.stopServer(server);
    }

    /**
     * shelfRow finds the row by title, so the title must already be on the shelf or the lookup has
     * nothing to search.
     */
    private static CircleProgressBar transferButton(MainActivity main, String title) {
        return shelfRow(main, title).findViewById(R.id.pgs_book_load);
    }

    @Test
    public void cloudOnlyBooksJoinTheShelfAndPullToRefreshBringsNewOnes() throws IOException {
        // Walden exists only on the device, read an hour ago.
        storeBook("Walden", System.currentTimeMillis() - HOUR, false);
        server.addCloudBook(EMAIL, "Cloud Atlas", 1, CloudSupport.epub("Cloud Atlas"));
        MainActivity main = loggedInShelf(EMAIL, PASSWORD);

        // The shelf merges the local and cloud lists once the server answers, so the count reaches
        // 2 only after that.
        waitUntil(() -> shelfTitles(main).size() == 2);
        // Compared as sets because this test is not about order.
        assertEquals(new HashSet<>(Arrays.asList("Walden", "Cloud Atlas")), new HashSet<>(shelfTitles(main)));
        // The cloud-only book offers a download (5) over a dimmed cover; the local one an upload (6).
        assertEquals(View.VISIBLE, transferButton(main, "Cloud Atlas").getVisibility());
        assertEquals(5, transferButton(main, "Cloud Atlas").getStatus());
        // A colour filter on the cover image is what dims it.
        assertNotNull(((ImageView) shelfRow(main, "Cloud Atlas").findViewById(R.id.iv_neat_book_cover)).getColorFilter());
        assertEquals(6, transferButton(main, "Walden").getStatus());

        // Added after the shelf has loaded, so Dracula stays absent until the next refresh.
        server.addCloudBook(EMAIL, "Dracula", 1, CloudSupport.epub("Dracula"));
        ((SmartRefreshLayout) shelf(main).findViewById(R.id.lyt_lib_refresh)).autoRefresh();
        waitUntil(() -> shelfTitles(main).contains("Dracula"));
        // Walden, Cloud Atlas and Dracula: the refresh adds the new book without duplicating the
        // two already shown.
        assertEquals(3, shelfTitles(main).size());
    }

    @Test
    public void cloudOnlyBooksCanBeHidden() throws IOException {
        storeBook("Walden", System.currentTimeMillis() - HOUR, false);
        server.addCloudBook(EMAIL, "Cloud Atlas", 1, CloudSupport.epub("Cloud Atlas"));
        MainActivity main = loggedInShelf(EMAIL, PASSWORD);
        waitUntil(() -> shelfTitles(main).size() == 2);

        shelf(main).findViewById(R.id.tv_filter).performClick();
        // The list changes on the click itself, so the next assertion needs no wait.
        dialog(main, "FILTER_DIALOG").requireView().findViewById(R.id.cbx_hide_cloud).performClick();
        assertEquals(Collections.singletonList("Walden"), shelfTitles(main));
        // The hide-cloud choice is persisted as index 3 of the sort options.
        assertTrue(Accounts.prefs().getSortOptions()[3]);
    }

    @Test
    public void clearingSyncedBooksKeepsThemOnTheShelfAsCloudOnly() throws IOException {
        // The server's guid for its copy is given to the local record, which links the two so
        // Walden counts as synced and shows no transfer button.
        String guid = server.addCloudBook(EMAIL, "Walden", 1, CloudSupport.epub("Walden"));
        BookInfo walden = storeBook(guid, "Walden", System.currentTimeMillis() - HOUR, true);
        // Emma is local only and older, so it also takes part in select-all.
        storeBook("Emma", System.currentTimeMillis() - 2 * HOUR, false);
        MainActivity main = loggedInShelf(EMAIL, PASSWORD);
        waitUntil(() -> shelfTitles(main).size() == 2);
        assertFalse(transferButton(main, "Walden").getVisibility() == View.VISIBLE);

        // A long press enters batch mode; select all then picks both books before clear and
        // confirm.
        longPress(main, "Walden");
        shelf(main).findViewById(R.id.tv_edit_select_all).performClick();
        dialog(main, "BATCH_ACTION_DIALOG").requireView().findViewById(R.id.btn_batch_clear).performClick();
        dialog(main, "BATCH_CONFIRM_DIALOG").requireView().findViewById(R.id.btn_confirm).performClick();

        // Once Walden's local copy is gone it is cloud-only again, so its download button comes
        // back.
        waitUntil(() -> transferButton(main, "Walden").getVisibility() == View.VISIBLE);
        assertEquals(5, transferButton(main, "Walden").getStatus());
        assertEquals(new HashSet<>(Arrays.asList("Walden", "Emma")), new HashSet<>(shelfTitles(main)));
        // The epub file is deleted, and of the two selected books only Emma's record survives,
        // because Emma had no cloud copy.
        assertFalse(new File(walden.getFilePath()).exists());
        assertEquals(Collections.singletonList("Emma"), bookNames(storedBooks()));
    }

    /**
     * Keeps the order of the given list.
     */
    private static List<String> bookNames(List<BookInfo> books) {
        List<String> names = new ArrayList<>();
        for (BookInfo book : books) names.add(book.getBookName());
        return names;
    }
}
