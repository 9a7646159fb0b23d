/*
 * Runs the reading screen end to end under Robolectric. A book is imported on the main screen
 * through the system file picker and opened from the shelf. The page's side of the "android"
 * JavaScript bridge is played by calling its methods directly, and the scripts the app sends back
 * are read from the shadow WebView. shelfWithBook and tap reach the reader, readerStarted launches
 * it and takes the bridge, pageOpensBook replays the page's start-up calls, pageShows reports a
 * position, and lastScript or lastArgument read the reply. Stored state is read back through the
 * app's own repository and preferences.
 */
package com.beldedex.neatreader.r2.navigator.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppRobolectric.app;
import static testsupport.AppRobolectric.dialog;
import static testsupport.AppRobolectric.launch;
import static testsupport.AppRobolectric.mainScreen;
import static testsupport.AppRobolectric.nextStarted;
import static testsupport.AppRobolectric.waitUntil;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.beldedex.neatreader.core.datautils.BookSyncRepository;
import com.beldedex.neatreader.r2.database.BookInfo;
import com.beldedex.neatreader.r2.main.NeatApplication;
import com.beldedex.neatreader.r2.nrshared.models.BookSettings;
import com.beldedex.neatreader.r2.nrshared.models.LineHeight;
import com.beldedex.neatreader.r2.view.ColorPickerRadioButton;
import com.beldedex.neatreader.utils.SharedPreferenceHelper;

import com.beldedex.neatreader.r2.main.R;
import com.beldedex.neatreader.r2.ui.MainActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import appserver.AppServer;
import config.AppVersionProvider;

import io.realm.Realm;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import androidx.test.platform.app.InstrumentationRegistry;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import testsupport.Books;
import testsupport.Documents;

/** Reading a book: opened from the main screen, its page driven through the "android" bridge as the reader page would. */
@RunWith(RobolectricTestRunner.class)
public class BookReaderTest {

    /**
     * One server per test instance, started before each test and stopped after it.
     */
    private final AppServer server = new AppServer();
    private MainActivity main;
    private BookReaderActivity reader;
    /**
     * The object the reader registered as the "android" interface; tests call its methods as the
     * page would, and read its evaluated scripts through its shadow.
     */
    private WebkitWebView page;
    /** The page had to lay the book out: no pagination was stored for its layout. */
    private boolean laidOut;

    @Before
    public void startServer() throws Exception {
        server.start();
        // Points the app at this server through a system property, set before any test opens a
        // screen.
        System.setProperty(AppVersionProvider.SERVER_URL_SETTING, server.baseUrl());
    }

    @After
    public void stopServer() {
        testsupport.Accounts.stopServer(server);
    }

    // ------------------------------------------------------------ the way to the reading screen

    private Fragment fragment(String tag) {
        // Fragments are added asynchronously, so the test waits for the tag first; the lookup that
        // follows then finds it.
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The main screen with "Alice" imported through the add-book sheet and the system file picker. */
    private void shelfWithBook() throws Exception {
        main = mainScreen();
        ((BottomNavigationView) main.findViewById(R.id.v_main_bottom_nav)).setSelectedItemId(R.id.im_book_lib);
        // The add button in the library tab opens the add-book sheet, whose local-import entry
        // starts the picker.
        fragment("BOOK_LIB_FRAGMENT").requireView().findViewById(R.id.ibtn_add).performClick();
        dialog(main, "ADD_BOOK_DIALOG").requireView().findViewById(R.id.tv_import_local).performClick();
        // Importing goes through the system document picker; the test checks that it asked for
        // OPEN_DOCUMENT and then answers the request itself.
        Intent picker = nextStarted();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        // An EPUB titled Alice is written to a cache folder, the folder is served as a document
        // source, and the picker result for that file is handed back to the main screen.
        File folder = new File(app().getCacheDir(), "picked");
        Books.writeEpub(new File(folder, "Alice.epub"), "Alice");
        Documents.serve(folder);
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, Documents.picked("Alice.epub"));
        // The import finishes asynchronously; the helper returns once a shelf row shows Alice.
        waitUntil(() -> shelfRow() != null);
    }

    /**
     * Looks only at rows the list currently has attached, and returns null until an Alice row is
     * laid out, which is what shelfWithBook polls on.
     */
    private View shelfRow() {
        RecyclerView list = findList(fragment("BOOK_LIB_FRAGMENT").requireView());
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), "Alice")) return list.getChildAt(i);
        }
        return null;
    }

    /**
     * Depth-first search for the first RecyclerView at or below view; returns null when there is
     * none.
     */
    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * True when view or any descendant is a TextView whose text contains text; a substring match,
     * so a longer title containing Alice also counts.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** A finger tap on a shelf row (the shelf reads taps with a gesture detector). */
    private static void tap(View row) {
        // The row's parent is cast to RecyclerView, so this works only for a view attached
        // directly to a list.
        RecyclerView list = (RecyclerView) row.getParent();
        // Centre of the row in the list's coordinates, e.g. a row at y 200 that is 100 high is
        // touched at y 250.
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and then up 50 ms later at the same point, which the gesture detector reads as a
        // short tap.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Starts the reader the app asked for and finds the page's bridge in it. */
    private void readerStarted() {
        Intent intent = nextStarted();
        assertEquals(BookReaderActivity.class.getName(), intent.getComponent().getClassName());
        // Launching the captured intent creates the reader, and its WebView is the first child of
        // the reader container.
        reader = launch(intent);
        ViewGroup container = reader.findViewById(R.id.frame_reader_container);
        WebView webView = (WebView) container.getChildAt(0);
        // The bridge object is also the WebView whose shadow records loaded URLs and evaluated
        // scripts.
        page = (WebkitWebView) shadowOf(webView).getJavascriptInterface("android");
    }

    /** The shelf's book opened and shown by the reader page. */
    private void openReader() throws Exception {
        shelfWithBook();
        tap(shelfRow());
        readerStarted();
        pageOpensBook();
    }

    private String lastScript() {
        // Runs pending main-looper work first, so scripts posted by click handlers are evaluated
        // before the last one is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(page).getLastEvaluatedJavascript();
    }

    private static String get(String url) throws Exception {
        // Plain HTTP fetch of url, read whole as UTF-8 text, used to check what the app's local
        // server serves.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** What the reader page does once loaded: it reads the book and settings, lays the book out and opens it. */
    private JSONObject pageOpensBook() throws Exception {
        // Replays the page's start-up calls in order: ready, book, device and setting info,
        // contents parsed, pagination asked for, and finally opened.
        page.onWebAppReady();
        assertEquals("MobileSdkApi.initAndOpenBook();", lastScript());
        JSONObject book = new JSONObject(page.getAllBookInfo());
        JSONObject device = new JSONObject(page.getDeviceInfo());
        JSONObject setting = new JSONObject(page.getUserSetting());
        page.onBookInfoParseFinished(new JSONObject().put("bookToc", book.getJSONArray("bookToc")).toString());
        String param = new JSONObject().put("fontSize", setting.get("fontSize"))
                .put("webviewWidth", device.get("webviewWidth")).toString();
        // The app answers the string null when it has no pagination stored for this font size and
        // webview width; only then does the page lay the book out.
        laidOut = page.getBookPaginationInfo(param).equals("null");
        if (laidOut) {
            // Layout result reported as the page would: 10 pages in a single spine item, with
            // every contents entry on page 1.
            page.onPageComputationUpdate("100");
            JSONArray items = new JSONArray();
            JSONArray toc = book.getJSONArray("bookToc");
            for (int i = 0; i < toc.length(); i++) {
                items.put(new JSONObject().put("tocHref", toc.getJSONObject(i).getString("href"))
                        .put("tocTitle", new JSONArray().put(toc.getJSONObject(i).getString("title"))).put("pageNumber", "1"));
            }
            page.onPageComputationFinished(new JSONObject().put("totalPageCount", 10)
                    .put("spinePageInfo", new JSONArray().put(new JSONObject().put("pageCountPassed", 0).put("pageCount", 10)))
                    .put("tocItemPageNumber", items).put("scrollBarNaviData", new JSONArray()).toString());
        }
        // The open call comes last, and the idle after it lets the reader finish its work before
        // positions are reported.
        page.onBookOpened();
        shadowOf(Looper.getMainLooper()).idle();
        return book;
    }

    /** The page shows page {@code pageNumber} of 10, at {@code progress} through the chapter. */
    private void pageShows(int pageNumber, double progress, JSONObject bookMark) throws Exception {
        // Reports spine 0 at the zero-based pageIndex pageNumber - 1, e.g. pageShows(4, 0.4, null)
        // sends pageIndex 3 and pageInfo [4, 10]; a null bookMark is sent as JSON null.
        page.onPaginationChanged(new JSONObject()
                .put("currentPosition", new JSONObject().put("spineIndex", 0).put("pageIndex", pageNumber - 1)
                        .put("progress", progress).put("pageCount", 10))
                .put("bookMark", bookMark == null ? JSONObject.NULL : bookMark)
                .put("tocHref", "/OEBPS/chapter1.xhtml").put("tocTitle", "Chapter 1")
                .put("pageInfo", new JSONArray().put(pageNumber).put(10)).toString());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String bookGuid() {
        // The reader was started with the book's guid as an extra; stored() looks the row up by
        // it.
        return reader.getIntent().getStringExtra("key_book_guid");
    }

    /** The book's row in the store, read as the app reads it. */
    private BookInfo stored() {
        // The realm comes from the repository and goes back to it in finally; the row is copied
        // first, so it stays readable after the realm is closed.
        BookSyncRepository repository = BookSyncRepository.getInstance();
        Realm realm = repository.getRealm();
        try {
            return realm.copyFromRealm(repository.findBookInfo(realm, bookGuid()));
        } finally {
            repository.closeRealm(realm);
        }
    }

    /**
     * Waits for the reader's fragment with this tag, as fragment() does for the main screen.
     */
    private Fragment panel(String tag) {
        waitUntil(() -> reader.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return reader.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private RecyclerView panelList(String tag) {
        // A panel's list fills asynchronously, so the test waits for its first child before
        // returning it.
        RecyclerView list = panel(tag).requireView().findViewById(R.id.rv_content_bot);
        waitUntil(() -> list.getChildCount() > 0);
        return list;
    }

    /** The JSON argument of the last script sent to the page, e.g. {@code MobileSdkApi.f({...});}. */
    private JSONObject lastArgument(String function) throws Exception {
        String script = lastScript();
        String prefix = "MobileSdkApi." + function + "(";
        assertTrue(script, script.startsWith(prefix));
        // Cuts the prefix and the trailing two characters ");", e.g. MobileSdkApi.f({"a":1});
        // leaves {"a":1}; the assertion fails first when a different function was called.
        return new JSONObject(script.substring(prefix.length(), script.length() - 2));
    }

    private void leaveReader() {
        // The top-left arrow finishes the reader, as the assertion checks.
        reader.findViewById(R.id.content_top_left_arrow).performClick();
        assertTrue(reader.isFinishing());
    }

    /** The page selects some text and reports it, for a new note ("create") or an existing one ("update"). */
    private PopupWindow pageSelects(String guid, String type, String text, int color, String note) throws Exception {
        // A text selection starts and ends before the menu report, as it does in the page.
        page.onSelectionStart();
        page.onSelectionEnd();
        return pageReportsSelection(guid, type, text, color, note);
    }

    /** The page reports a selection, such as a tap on a highlight, without a new text selection first. */
    private PopupWindow pageReportsSelection(String guid, String type, String text, int color, String note) throws Exception {
        // Position and character range are fixed; endCharIndex is 4 plus the text length, e.g.
        // "first" spans 4 to 9. A null note is sent as JSON null.
        page.showSelectionMenu(new JSONObject().put("type", type)
                .put("position", new JSONObject().put("x", 10).put("y", 40).put("width", 100).put("height", 20)
                        .put("top", 40).put("right", 110).put("bottom", 60).put("left", 10))
                .put("note", new JSONObject().put("guid", guid).put("spineIndex", 0).put("startCharIndex", 4)
                        .put("endCharIndex", 4 + text.length()).put("color", color).put("text", text)
                        .put("note", note == null ? JSONObject.NULL : note).put("updateTime", 1L)).toString());
        // The selection menu is a PopupWindow shown asynchronously; the test waits until the
        // latest one is on screen.
        waitUntil(() -> shadowOf(app()).getLatestPopupWindow() != null && shadowOf(app()).getLatestPopupWindow().isShowing());
        return shadowOf(app()).getLatestPopupWindow();
    }

    /**
     * The notes stored for the book, parsed as a JSON array.
     */
    private JSONArray storedNotes() {
        String notes = stored().getNote();
        try {
            // A book without notes stores null, read here as an empty array; unparsable text fails
            // the test and reports the raw string.
            return new JSONArray(notes == null ? "[]" : notes);
        } catch (JSONException e) {
            throw new AssertionError(notes, e);
        }
    }

    // ------------------------------------------------------------ jobs

    @Test
    public void aBookOpenedFromTheShelfIsServedToTheReaderPage() throws Exception {
        // The steps of openReader, except that the page-opening calls are made only after the
        // loaded URL and page are checked.
        shelfWithBook();
        tap(shelfRow());
        readerStarted();

        // The reader loads its page from a loopback HTTP server on any port, and that page
        // contains the MobileSdkApi script.
        assertTrue(shadowOf(page).getLastLoadedUrl().matches("http://127\\.0\\.0\\.1:\\d+/reader/index\\.html"));
        assertTrue(get(shadowOf(page).getLastLoadedUrl()).contains("MobileSdkApi"));
        JSONObject book = pageOpensBook();
        assertEquals("Alice", book.getJSONObject("bookMeta").getString("title"));
        String chapter = book.getJSONArray("bookSpineItems").getJSONObject(0).getString("href");
        // The content base URL plus the first spine item's href serves the chapter text written
        // into the EPUB.
        assertTrue(get(book.getString("bookContentHttpBaseUrl") + chapter).contains("The first page of Alice."));
        assertFalse(reader.findViewById(R.id.blv_reader).isShown());
    }

    @Test
    public void aBookWhoseFileIsGoneShowsTheMissingBookDialog() throws Exception {
        shelfWithBook();
        // Deletes every file in each folder under the library, so the shelf row stays while its
        // book file is gone.
        File library = new File(app().getExternalFilesDir(null), "library");
        for (File dir : library.listFiles()) {
            for (File file : dir.listFiles()) assertTrue(file.delete());
        }
        tap(shelfRow());
        assertNotNull(dialog(main, "NO_BOOK_DIALOG"));
        // No activity was started: the dialog is shown instead of the reader.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void pageChangesAreKeptAndTheNextOpenFromReadingNowResumesThere() throws Exception {
        openReader();
        // A freshly imported book has no stored pagination, so its first open lays it out.
        assertTrue(laidOut);

        pageShows(4, 0.4, null);
        // Progress is saved asynchronously; the stored value is polled until it holds the 0.4 just
        // reported.
        waitUntil(() -> String.valueOf(stored().getReadProgress()).contains("0.4"));
        assertTrue(stored().getReadProgressUpdateTime() > 0);

        page.showControlBar();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(reader.findViewById(R.id.ll_layer_bot).isShown());
        // Each control-bar button has its icon loaded.
        for (int button : new int[]{R.id.content_top_search, R.id.content_bot_previous, R.id.content_bot_next}) {
            assertNotNull(((ImageView) reader.findViewById(button)).getDrawable());
        }
        reader.findViewById(R.id.content_bot_next).performClick();
        assertEquals("MobileSdkApi.jumpToNextSpine();", lastScript());
        reader.findViewById(R.id.content_bot_previous).performClick();
        assertEquals("MobileSdkApi.jumpToPrevSpine();", lastScript());
        SeekBar seek = reader.findViewById(R.id.sb_content_bot);
        assertTrue(seek.isEnabled());
        // The seek bar runs to 10 pages and stands at 4 from the earlier report; dragging it to 7
        // asks the page to jump to page number 7.
        assertEquals(10, seek.getMax());
        assertEquals(4, seek.getProgress());
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seek).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seek);
        seek.setProgress(7);
        drag.onStopTrackingTouch(seek);
        assertEquals("MobileSdkApi.jumpToPageNumberPosition(7);", lastScript());

        // Back on the main screen (brought to the front with the refresh the reader asks for), the
        // book is listed as being read.
        leaveReader();
        // Leaving the reader starts the main screen with a refresh extra of 5; delivering that
        // intent to the existing main activity updates its reading list.
        Intent back = nextStarted();
        assertEquals(5, back.getIntExtra(MainActivity.EXTRA_REFRESH, -1));
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, back);
        ((BottomNavigationView) main.findViewById(R.id.v_main_bottom_nav)).setSelectedItemId(R.id.im_on_read);
        RecyclerView reading = findList(fragment("ON_READ_FRAGMENT").requireView());
        waitUntil(() -> reading.getChildCount() > 0 && shows(reading.getChildAt(0), "Alice"));
        reading.getChildAt(0).findViewById(R.id.pgs_header_on_read).performClick();
        readerStarted();
        JSONObject book = pageOpensBook();
        // The reopened book carries the stored progress 0.4, and the pagination computed on the
        // first open is reused, so laidOut is false.
        assertEquals(0.4, book.getJSONObject("readProgress").getDouble("progress"), 1e-9);
        assertFalse(laidOut);
    }

    @Test
    public void theContentsListTheBookAndATapJumpsThere() throws Exception {
        openReader();
        pageShows(1, 0, null);

        reader.findViewById(R.id.rbtn_menu).performClick();
        RecyclerView contents = panelList("TAG_BOOK_MENU");
        // The contents list one entry, Chapter 1; tapping it sends the chapter's href, quoted as
        // JSON, and hides the panel.
        assertEquals(1, contents.getAdapter().getItemCount());
        assertTrue(shows(contents.getChildAt(0), "Chapter 1"));
        contents.getChildAt(0).performClick();
        assertEquals("MobileSdkApi.jumpToTocPosition(" + JSONObject.quote("/OEBPS/chapter1.xhtml") + ");", lastScript());
        assertTrue(panel("TAG_BOOK_MENU").isHidden());
    }

    @Test
    public void bookmarksAreAddedListedJumpedToAndRemoved() throws Exception {
        openReader();
        pageShows(3, 0.25, null);

        reader.findViewById(R.id.content_top_bookmark).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The bookmark button sends the marks as a JSON array; the regex keeps only the argument
        // between updateBookMark( and );.
        JSONArray sent = new JSONArray(lastScript().replaceAll("^MobileSdkApi\\.updateBookMark\\((.*)\\);$", "$1"));
        assertEquals(0.25, sent.getJSONObject(0).getDouble("progress"), 1e-9);
        assertTrue(reader.findViewById(R.id.content_top_bookmark).isSelected());
        // Bookmarks are saved asynchronously; the stored text is polled until it holds the chapter
        // title.
        waitUntil(() -> String.valueOf(stored().getBookMark()).contains("Chapter 1"));

        reader.findViewById(R.id.rbtn_bookmark).performClick();
        RecyclerView marks = panelList("TAG_BOOKMARK_LIST");
        assertTrue(shows(marks.getChildAt(0), "Chapter 1"));
        marks.getChildAt(0).performClick();
        assertEquals(0.25, lastArgument("jumpToBookMarkPosition").getDouble("progress"), 1e-9);
        assertTrue(panel("TAG_BOOKMARK_LIST").isHidden());

        // Reopening the panel shows the same list view, so marks still points at its rows.
        reader.findViewById(R.id.rbtn_bookmark).performClick();
        waitUntil(() -> !panel("TAG_BOOKMARK_LIST").isHidden());
        marks.getChildAt(0).performLongClick();
        dialog(reader, "remove_dialog").requireView().findViewById(R.id.remove_tv).performClick();
        // Removing the only mark stores an empty array, tells the page null, clears the button and
        // shows the empty-list message.
        waitUntil(() -> "[]".equals(stored().getBookMark()));
        assertEquals("MobileSdkApi.updateBookMark(null);", lastScript());
        assertFalse(reader.findViewById(R.id.content_top_bookmark).isSelected());
        waitUntil(() -> shows(marks, app().getString(com.beldedex.neatreader.r2.nrshared.R.string.empty_bookmark_message)));
    }

    @Test
    public void highlightsAndNotesAreMadeListedJumpedToAndDeleted() throws Exception {
        openReader();
        pageShows(1, 0, null);

        // A colour makes a highlight.
        PopupWindow menu = pageSelects("n1", "create", "first", -1, null);
        // Tag 1 in the colour picker reaches the page as colour 2, and the menu closes once a
        // colour is chosen.
        ColorPickerRadioButton colours = menu.getContentView().findViewById(R.id.cp_selection_menu);
        colours.findViewWithTag(1).performClick();
        assertEquals(2, lastArgument("renderNoteHighlight").getInt("color"));
        assertFalse(menu.isShowing());

        // The note editor saves a note with its text.
        menu = pageSelects("n2", "create", "page", -1, null);
        // The note entry opens the editor; confirming it sends the text with the highlight and
        // stores a second note.
        menu.getContentView().findViewById(R.id.tv_selection_menu_note).performClick();
        View editor = panel("TAG_NOTE_EDIT").requireView();
        ((EditText) editor.findViewById(R.id.edt_notes)).setText("Nice");
        editor.findViewById(R.id.tb_note_yes).performClick();
        assertEquals("Nice", lastArgument("renderNoteHighlight").getString("note"));
        waitUntil(() -> storedNotes().length() == 2);

        // The list shows both; a tap jumps to one, a long press deletes it.
        reader.findViewById(R.id.rbtn_note).performClick();
        // Two notes listed: the highlight and the note with text.
        RecyclerView notes = panelList("TAG_NOTE_LIST");
        assertEquals(2, notes.getAdapter().getItemCount());
        notes.getChildAt(0).performClick();
        String first = lastScript();
        // The test does not fix the list order, so the first row may be either note; its guid is
        // read from the jump script and expected again in the removal script.
        assertTrue(first, first.matches("MobileSdkApi\\.jumpToNoteHighlightPosition\\(\"n[12]\"\\);"));
        reader.findViewById(R.id.rbtn_note).performClick();
        waitUntil(() -> !panel("TAG_NOTE_LIST").isHidden());
        notes.getChildAt(0).performLongClick();
        dialog(reader, "remove_dialog").requireView().findViewById(R.id.remove_tv).performClick();
        // Pulls n1 or n2 out of the jump script, e.g. jumpToNoteHighlightPosition("n2") gives n2.
        String removed = first.replaceAll(".*\"(n[12])\".*", "$1");
        assertEquals("MobileSdkApi.removeNoteHighlight(\"" + removed + "\");", lastScript());
        waitUntil(() -> storedNotes().length() == 1);
        waitUntil(() -> notes.getAdapter().getItemCount() == 1);
    }

    @Test
    public void aNoteSavedEmptyKeepsItsHighlightWithoutText() throws Exception {
        openReader();
        pageShows(1, 0, null);

        PopupWindow menu = pageSelects("n3", "update", "page", 3, "Old words");
        menu.getContentView().findViewById(R.id.tv_selection_menu_note).performClick();
        View editor = panel("TAG_NOTE_EDIT").requireView();
        assertEquals("Old words", ((EditText) editor.findViewById(R.id.edt_notes)).getText().toString());
        ((EditText) editor.findViewById(R.id.edt_notes)).setText("   ");
        // Whitespace-only text is sent and stored as an empty note, while the highlight keeps
        // colour 3 and the note itself stays in the store.
        editor.findViewById(R.id.tb_note_yes).performClick();
        JSONObject sent = lastArgument("updateNoteHighlight");
        assertEquals("", sent.getString("note"));
        assertEquals(3, sent.getInt("color"));
        waitUntil(() -> storedNotes().length() == 1);
        assertEquals("", storedNotes().getJSONObject(0).getString("note"));
    }

    @Test
    public void tappingAnotherHighlightWhileTheMenuIsOpenMovesTheMenuToThatNote() throws Exception {
        openReader();
        pageShows(1, 0, null);

        pageSelects("n3", "update", "page", 3, "Old words");
        // A second report with no new selection moves the open menu to n4, so the editor shows
        // n4's words, not n3's.
        PopupWindow menu = pageReportsSelection("n4", "update", "other", 2, "Other words");
        menu.getContentView().findViewById(R.id.tv_selection_menu_note).performClick();
        assertEquals("Other words", ((EditText) panel("TAG_NOTE_EDIT").requireView().findViewById(R.id.edt_notes)).getText().toString());
    }

    @Test
    public void searchResultsListAndTheNavigatorMovesThroughThem() throws Exception {
        openReader();
        pageShows(1, 0, null);

        reader.findViewById(R.id.content_top_search).performClick();
        View search = panel("TAG_SEARCH").requireView();
        AutoCompleteTextView query = search.findViewById(R.id.tv_content_search);
        query.setText("Alice");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Submitting with the search action sends the keyword, quoted, to the page.
        assertEquals("MobileSdkApi.runKeywordSearch(\"Alice\");", lastScript());

        JSONArray results = new JSONArray();
        // Two search hits in spine 0, starting at characters 4 and 30, each five characters long.
        for (int at : new int[]{4, 30}) {
            results.put(new JSONObject().put("guid", "0-" + at).put("spineIndex", 0).put("startCharIndex", at)
                    .put("endCharIndex", at + 5).put("textBefore", "The ").put("textAfter", " page").put("keyword", "Alice"));
        }
        page.onKeywordSearchUpdate(results.toString());
        page.onKeywordSearchFinished("2");
        RecyclerView list = search.findViewById(R.id.rv_content_search);
        waitUntil(() -> list.getChildCount() == 2);

        // Tapping a result jumps to its start, hides the list and shows the result navigator; next
        // and previous then step to 30 and back to 4.
        list.getChildAt(0).performClick();
        assertEquals(4, lastArgument("jumpToSearchHighlightPosition").getInt("startCharIndex"));
        assertTrue(panel("TAG_SEARCH").isHidden());
        View navigator = panel("TAG_SEARCH_NAV").requireView();
        for (int button : new int[]{R.id.iv_previous_result, R.id.iv_keyword_search, R.id.iv_next_result}) {
            assertNotNull(((ImageView) navigator.findViewById(button)).getDrawable());
        }
        navigator.findViewById(R.id.iv_next_result).performClick();
        assertEquals(30, lastArgument("jumpToSearchHighlightPosition").getInt("startCharIndex"));
        navigator.findViewById(R.id.iv_previous_result).performClick();
        assertEquals(4, lastArgument("jumpToSearchHighlightPosition").getInt("startCharIndex"));

        // Back first clears the search highlights and hides the navigator, and the reader stays
        // open.
        reader.onBackPressed();
        assertEquals("MobileSdkApi.removeSearchResultHighlight();", lastScript());
        assertTrue(panel("TAG_SEARCH_NAV").isHidden());
        assertFalse(reader.isFinishing());
    }

    @Test
    public void readingSettingsAreSavedSentToThePageAndKeptForTheNextBook() throws Exception {
        openReader();
        SharedPreferenceHelper prefs = NeatApplication.Companion.from(app()).getSpHelper();
        BookSettings before = prefs.getBookSettings(app());

        reader.findViewById(R.id.rbtn_setting).performClick();
        View dialog = dialog(reader, "TAG_SETTINGS_DIALOG").requireView();
        ((RadioButton) dialog.findViewById(R.id.rbtn_theme_brown)).performClick();
        // Each control sends the whole style: brown is sent as colour theme 2, dark as 5, plus
        // adds 2 to the font size, and line-spacing tag 3 sends the LARGE line height.
        assertEquals(2, lastArgument("setBookContentStyle").getInt("colorTheme"));
        ((RadioButton) dialog.findViewById(R.id.rbtn_theme_dark)).performClick();
        assertEquals(5, lastArgument("setBookContentStyle").getInt("colorTheme"));
        dialog.findViewById(R.id.rbtn_font_size_plus).performClick();
        assertEquals(before.getFontSize() + 2, lastArgument("setBookContentStyle").getInt("fontSize"));
        ((ColorPickerRadioButton) dialog.findViewById(R.id.picker_line_space)).findViewWithTag(3).performClick();
        assertEquals(LineHeight.LARGE.getValue(), (float) lastArgument("setBookContentStyle").getDouble("lineHeight"), 1e-6);
        // Brightness: the reader's own level for the night theme, then the system's.
        SeekBar brightness = dialog.findViewById(R.id.sb_brightness);
        // Bar position 40 becomes window brightness 0.4; choosing the system default stores -1 and
        // removes the window override.
        brightness.setProgress(40);
        assertEquals(0.4f, reader.getWindow().getAttributes().screenBrightness, 1e-6);
        dialog.findViewById(R.id.rbtn_brightness_default).performClick();
        assertEquals(-1, prefs.getBookSettings(app()).getDayModeLight());
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, reader.getWindow().getAttributes().screenBrightness, 1e-6);

        // Font family.
        dialog.findViewById(R.id.rbtn_font_family).performClick();
        // The second font option is confirmed; any family other than default will do, and the same
        // value is expected back for the next book.
        View fonts = panel("TAG_FONT_SETTINGS").requireView();
        fonts.findViewById(R.id.rbtn_font_option2).performClick();
        fonts.findViewById(R.id.tv_confirm).performClick();
        String font = lastArgument("setBookContentStyle").getString("fontFamily");
        assertNotEquals("default", font);

        // The extra options: a switch, then the page mode.
        reader.findViewById(R.id.rbtn_setting).performClick();
        // The settings dialog is opened again, since choosing a font family moved on to the font
        // panel.
        dialog(reader, "TAG_SETTINGS_DIALOG").requireView().findViewById(R.id.rbtn_more).performClick();
        View more = panel("TAG_MORE_SETTINGS").requireView();
        CompoundButton clock = more.findViewById(R.id.switch_show_clock);
        clock.performClick();
        // Whatever state the switch flipped to is what the page receives and what is saved.
        assertEquals(clock.isChecked(), lastArgument("changeExtraSetting").getBoolean("showClock"));
        more.findViewById(R.id.rbtn_mode).performClick();
        View options = panel("TAG_READER_OPTIONS").requireView();
        // The second page-mode option sends vertical.
        options.findViewById(R.id.rbtn_option2).performClick();
        options.findViewById(R.id.tv_confirm).performClick();
        assertEquals("MobileSdkApi.changeReaderMode(\"vertical\");", lastScript());

        BookSettings saved = prefs.getBookSettings(app());
        assertEquals(5, saved.getColorTheme());
        assertEquals(before.getFontSize() + 2, saved.getFontSize());
        assertEquals(clock.isChecked(), saved.getShowClock());
        assertEquals("vertical", saved.getReaderMode());

        // The next book opens with them.
        leaveReader();
        // The main screen's shelf row is tapped again, so this second reader is started with the
        // saved settings.
        tap(shelfRow());
        readerStarted();
        JSONObject setting = new JSONObject(page.getUserSetting());
        assertEquals(5, setting.getInt("colorTheme"));
        assertEquals(before.getFontSize() + 2, setting.getInt("fontSize"));
        assertEquals(font, setting.getString("fontFamily"));
        assertEquals("vertical", setting.getString("readerMode"));
        assertEquals(clock.isChecked(), new JSONObject(page.getUserSettingExtra()).getBoolean("showClock"));
    }

    // ------------------------------------------------------------ rules the jobs rest on

    @Test
    public void theNightBarMovedAfterFollowingTheSystemSetsTheWindowsBrightness() throws Exception {
        openReader();
        reader.findViewById(R.id.rbtn_setting).performClick();
        View dialog = dialog(reader, "TAG_SETTINGS_DIALOG").requireView();
        ((RadioButton) dialog.findViewById(R.id.rbtn_theme_dark)).performClick();
        // Dark theme, then following the system, then the bar moved to 30: the window brightness
        // becomes 0.3 again.
        dialog.findViewById(R.id.rbtn_brightness_default).performClick();
        ((SeekBar) dialog.findViewById(R.id.sb_brightness)).setProgress(30);
        assertEquals(0.3f, reader.getWindow().getAttributes().screenBrightness, 1e-6);
    }

    @Test
    public void theBookmarkButtonOnAMarkedPageRemovesThatBookmark() throws Exception {
        openReader();
        pageShows(3, 0.25, null);
        reader.findViewById(R.id.content_top_bookmark).performClick();
        // The mark just sent, reused below to report that same position with its bookmark.
        JSONObject mark = new JSONArray(lastScript().replaceAll("^MobileSdkApi\\.updateBookMark\\((.*)\\);$", "$1")).getJSONObject(0);

        // The page shows the marked position again: the ribbon and the button say so.
        pageShows(5, 0.5, null);
        // A different position without a bookmark clears the button; reporting the marked spot
        // with its mark selects it and shows the ribbon.
        assertFalse(reader.findViewById(R.id.content_top_bookmark).isSelected());
        pageShows(3, 0.25, mark);
        assertTrue(reader.findViewById(R.id.content_top_bookmark).isSelected());
        assertTrue(reader.findViewById(R.id.bookmark_layout).isShown());

        // On a marked page the button removes that mark rather than adding another.
        reader.findViewById(R.id.content_top_bookmark).performClick();
        assertEquals("MobileSdkApi.updateBookMark(null);", lastScript());
        assertFalse(reader.findViewById(R.id.bookmark_layout).isShown());
        waitUntil(() -> "[]".equals(stored().getBookMark()));
    }

    @Test
    public void theSelectionMenuCopiesAndSearchesAndAnUnsavedNewNoteDropsTheSelection() throws Exception {
        openReader();
        pageShows(1, 0, null);

        // Copy puts the selected text on the clipboard and clears the selection on the page.
        pageSelects("n4", "create", "first page", -1, null).getContentView().findViewById(R.id.tv_selection_menu_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("first page", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("MobileSdkApi.removeSelectionHighlight();", lastScript());

        // Search from a selection sends the selected text as the keyword and opens the search
        // panel; back then closes it.
        pageSelects("n5", "create", "Alice", -1, null).getContentView().findViewById(R.id.tv_selection_menu_search).performClick();
        assertEquals("MobileSdkApi.runKeywordSearch(\"Alice\");", lastScript());
        assertFalse(panel("TAG_SEARCH").isHidden());
        reader.onBackPressed();

        pageSelects("n6", "create", "page", -1, null).getContentView().findViewById(R.id.tv_selection_menu_note).performClick();
        // Cancelling a new note removes the selection highlight, drops the editor fragment and
        // stores no note.
        panel("TAG_NOTE_EDIT").requireView().findViewById(R.id.tb_note_no).performClick();
        assertEquals("MobileSdkApi.removeSelectionHighlight();", lastScript());
        assertNull(reader.getSupportFragmentManager().findFragmentByTag("TAG_NOTE_EDIT"));
        assertEquals(0, storedNotes().length());
    }

    @Test
    public void volumeKeysTurnPagesOnlyWhenSwitchedOnAndTheScreenMayDimAfterTheChosenTime() throws Exception {
        openReader();
        int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        // The screen is kept on from the start; with the volume switch off, a volume key sends no
        // script, so the last script is still the start-up call.
        assertTrue((reader.getWindow().getAttributes().flags & keepOn) != 0);
        reader.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals("MobileSdkApi.initAndOpenBook();", lastScript());

        reader.findViewById(R.id.rbtn_setting).performClick();
        dialog(reader, "TAG_SETTINGS_DIALOG").requireView().findViewById(R.id.rbtn_more).performClick();
        View more = panel("TAG_MORE_SETTINGS").requireView();
        more.findViewById(R.id.switch_volume_switch).performClick();
        // Once the switch is on, volume down and up are consumed and turn the page forward and
        // back.
        assertTrue(reader.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertEquals("MobileSdkApi.goToNextPages();", lastScript());
        assertTrue(reader.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals("MobileSdkApi.goToPrevPages();", lastScript());

        // Screen-off time: the second option is 5 minutes.
        more.findViewById(R.id.rbtn_off_screen).performClick();
        // The second screen-off option stores 5 minutes; the flag is still set after 4 idle
        // minutes and cleared after 6 in total.
        View options = panel("TAG_READER_OPTIONS").requireView();
        options.findViewById(R.id.rbtn_option2).performClick();
        options.findViewById(R.id.tv_confirm).performClick();
        assertEquals(5, NeatApplication.Companion.from(app()).getSpHelper().getBookSettings(app()).getOffScreenTime());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        assertTrue((reader.getWindow().getAttributes().flags & keepOn) != 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals(0, reader.getWindow().getAttributes().flags & keepOn);

        // Back from another app, the screen stays on for the chosen time again, then may dim.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(reader);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(reader);
        assertTrue((reader.getWindow().getAttributes().flags & keepOn) != 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        assertEquals(0, reader.getWindow().getAttributes().flags & keepOn);
    }
}
