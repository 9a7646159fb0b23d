/*
 * Checks the online-transfer screen against a local test server. A book is registered on the
 * server and gets a code, the code is typed into the transfer screen, and its start button fetches
 * the book. Once the button is relabelled as complete, a second tap closes the screen with a
 * result that makes the main screen start the reader. setUp starts the server before each test and
 * tearDown hands it to the shared cleanup, so each test starts from a fresh server. A second test
 * checks that a code matching nothing and a code of the wrong length each get their own toast,
 * while the button keeps its first label.
 */
package com.beldedex.neatreader.r2.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppRobolectric.app;
import static testsupport.AppRobolectric.dialog;
import static testsupport.AppRobolectric.launch;
import static testsupport.AppRobolectric.nextStarted;
import static testsupport.AppRobolectric.waitUntil;
import static testsupport.CloudSupport.epub;
import static testsupport.CloudSupport.mainScreen;
import static testsupport.Accounts.selectTab;
import static testsupport.CloudSupport.openOnlineTransfer;
import static testsupport.Accounts.startServer;
import static testsupport.CloudSupport.tab;
import static testsupport.Accounts.tap;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.beldedex.neatreader.r2.main.R;
import com.beldedex.neatreader.r2.navigator.reader.BookReaderActivity;
import com.beldedex.neatreader.r2.ui.MainActivity;
import com.beldedex.neatreader.r2.ui.OnlineTransferActivity;

import appserver.AppServer;
import testsupport.CloudSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Online transfer: a book sent on the website is fetched with its code. */
@RunWith(RobolectricTestRunner.class)
public class OnlineTransferTest {
    /**
     * Server started anew before each test; the tests register transfer books on it, and the
     * transfer screen fetches from it.
     */
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
    }

    @After
    public void tearDown() {
        CloudSupport.tearDown(server);
    }

    @Test
    public void aCodeFromTheWebsiteFetchesTheBookAndReadNowOpensIt() {
        // The returned code is the one the transfer screen is given below, as if copied from the
        // website.
        String code = server.addTransferBook("Walden.epub", 1, epub("Walden"));
        MainActivity main = mainScreen();
        OnlineTransferActivity transfer = openOnlineTransfer(main);
        Intent transferIntent = transfer.getIntent();
        assertEquals("", ((TextView) transfer.findViewById(R.id.tv_online_book_title)).getText().toString()); // no book yet
        ((EditText) transfer.findViewById(R.id.edt_online_code)).setText(code);
        Button start = transfer.findViewById(R.id.btn_online_start);
        tap(start);
        // The fetch finishes asynchronously, so the test polls until the button shows the
        // completion text; that label change is the only sign it waits for.
        waitUntil(() -> start.getText().toString().equals(transfer.getString(
                com.beldedex.neatreader.r2.nrshared.R.string.online_transfer_book_complete)));

        // The same button, now showing completion, is tapped again; this time it finishes the
        // screen instead of fetching.
        tap(start);
        assertTrue(transfer.isFinishing());
        // Robolectric does not pass activity results back by itself, so the transfer's result code
        // and intent are delivered to the main screen against the intent that opened it; that
        // delivery is what starts the reader.
        shadowOf(main).receiveResult(transferIntent, shadowOf(transfer).getResultCode(), shadowOf(transfer).getResultIntent());
        Intent reader = nextStarted();
        assertEquals(BookReaderActivity.class.getName(), reader.getComponent().getClassName());
    }

    @Test
    public void aCodeThatMatchesNoBookOrIsNotSixCharactersLongGetsNoBook() {
        server.addTransferBook("Walden.epub", 1, epub("Walden"));
        MainActivity main = mainScreen();
        OnlineTransferActivity transfer = openOnlineTransfer(main);
        Button start = transfer.findViewById(R.id.btn_online_start);
        // The label before any tap, kept to prove that neither refused code moves the button on to
        // a later state.
        String getBook = start.getText().toString();

        ((EditText) transfer.findViewById(R.id.edt_online_code)).setText("ZZZZZ9");
        // ZZZZZ9 has six characters, so its refusal arrives asynchronously as the match-failed
        // toast, which the test waits for.
        tap(start);
        waitUntil(() -> transfer.getString(com.beldedex.neatreader.r2.nrshared.R.string.fetch_code_error_match_failed)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(getBook, start.getText().toString());

        ((EditText) transfer.findViewById(R.id.edt_online_code)).setText("ZZZ");
        // ZZZ has three characters; the general code error is checked straight after the tap, with
        // no wait, so this refusal is expected synchronously.
        tap(start);
        assertEquals(transfer.getString(com.beldedex.neatreader.r2.nrshared.R.string.fetch_code_error_message),
                ShadowToast.getTextOfLatestToast());
        assertEquals(getBook, start.getText().toString());
    }
}
