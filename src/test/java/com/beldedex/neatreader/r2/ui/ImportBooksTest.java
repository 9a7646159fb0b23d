/*
 * Exercises the ways books enter the library from the main screen under Robolectric. These are the
 * system document picker, the app's own file picker used below Android 10, and a view intent sent
 * to the splash screen. Test files are written to the app's cache or external storage, and each
 * picker result is passed back to MainActivity by hand with receiveResult. Tests then poll with
 * waitUntil until the shelf shows the expected titles, rather than asserting at once. Last, they
 * read the stored book records to check file paths, types and covers.
 */
package com.beldedex.neatreader.r2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppRobolectric.app;
import static testsupport.AppRobolectric.dialog;
import static testsupport.AppRobolectric.launch;
import static testsupport.AppRobolectric.nextStarted;
import static testsupport.AppRobolectric.waitUntil;
import static testsupport.ShelfScreen.shelf;
import static testsupport.ShelfScreen.shelfTab;
import static testsupport.ShelfScreen.shelfTitles;
import static testsupport.ShelfScreen.storedBooks;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.beldedex.neatreader.r2.database.BookInfo;
import com.beldedex.neatreader.r2.main.NeatApplication;
import com.beldedex.neatreader.r2.main.R;
import com.beldedex.neatreader.utils.SharedPreferenceHelper;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.readium.r2.streamer.Server.BookType;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.leon.lfilepickerlibrary.ui.LFilePickerActivity;

import testsupport.Books;
import testsupport.Documents;
import testsupport.ShelfScreen;

/** Adding books from the main screen: the system picker, the app's file picker, "open with". */
@RunWith(RobolectricTestRunner.class)
public class ImportBooksTest {

    /** Adds a PNG cover to an EPUB written by Books, named in its package document. */
    static File withCover(File epub) throws IOException {
        // A jar: URI opens the EPUB as a zip file system, so entries can be rewritten in place;
        // closing it at the end of the try writes the archive back.
        try (FileSystem zip = FileSystems.newFileSystem(URI.create("jar:" + epub.toURI()), Collections.emptyMap())) {
            Path opf = zip.getPath("OEBPS/content.opf");
            // A manifest item with properties="cover-image" is how EPUB 3 marks the cover image.
            String text = new String(Files.readAllBytes(opf), StandardCharsets.UTF_8).replace("</manifest>",
                    "<item id=\"cover\" href=\"cover.png\" media-type=\"image/png\" properties=\"cover-image\"/></manifest>");
            Files.write(opf, text.getBytes(StandardCharsets.UTF_8));
            java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
            // A blank 3×4 RGB image written by desktop ImageIO is enough for a valid PNG.
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(3, 4, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
            // The entry path matches the item's href, which is relative to the OEBPS folder of the
            // package document.
            Files.write(zip.getPath("OEBPS/cover.png"), png.toByteArray());
        }
        return epub;
    }

    /** Opens the add-book sheet and picks "import local books"; returns the intent the app started. */
    private static ShadowActivity.IntentForResult pickLocalBooks(MainActivity main) {
        shelf(main).findViewById(R.id.ibtn_add).performClick();
        dialog(main, "ADD_BOOK_DIALOG").requireView().findViewById(R.id.tv_import_local).performClick();
        // This consumes the intent the sheet started, so each call sees only its own.
        return shadowOf(main).getNextStartedActivityForResult();
    }

    @Test
    public void booksPickedInTheSystemPickerAreCopiedStoredAndShownOnTheShelf() throws IOException {
        File folder = new File(app().getCacheDir(), "picked");
        withCover(Books.writeEpub(new File(folder, "Moby Dick.epub"), "Moby Dick"));
        Books.writeEpub(new File(folder, "Walden.epub"), "Walden");
        Documents.serve(folder);
        MainActivity main = shelfTab();

        ShadowActivity.IntentForResult started = pickLocalBooks(main);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, started.intent.getAction());
        assertEquals(1040, started.requestCode);
        // Documents.picked builds the result data naming files from the served folder; several
        // names arrive in one result.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, Documents.picked("Moby Dick.epub", "Walden.epub"));

        // Import finishes later, so the test waits for both titles instead of asserting at once.
        waitUntil(() -> shelfTitles(main).size() == 2);
        List<String> titles = shelfTitles(main);
        assertTrue(titles.contains("Moby Dick") && titles.contains("Walden"));
        List<BookInfo> stored = storedBooks();
        assertEquals(2, stored.size());
        for (BookInfo book : stored) {
            String guid = book.getGuid();
            // Each book is copied to library/<guid>/<guid>.epub under the external files dir,
            // whatever its source name.
            assertEquals(new File(app().getExternalFilesDir("library"), guid + "/" + guid + ".epub").getPath(), book.getFilePath());
            assertTrue(new File(book.getFilePath()).isFile());
            // Only the book given a cover by withCover has a cover path, and that file exists.
            assertEquals(book.getBookName().equals("Moby Dick"), book.getCoverPath() != null && new File(book.getCoverPath()).isFile());
        }
    }

    @Test
    public void aBookWithAnUpperCaseExtensionOrWithoutANameIsImportedAsEpub() throws IOException {
        File folder = new File(app().getCacheDir(), "picked");
        withCover(Books.writeEpub(new File(folder, "WALDEN.EPUB"), "Walden"));
        // This file has no extension at all, yet it is still expected to be stored as an EPUB.
        Books.writeEpub(new File(folder, "Emma"), "Emma");
        Documents.serve(folder);
        MainActivity main = shelfTab();

        ShadowActivity.IntentForResult started = pickLocalBooks(main);
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, Documents.picked("WALDEN.EPUB", "Emma"));

        waitUntil(() -> shelfTitles(main).size() == 2);
        List<BookInfo> stored = storedBooks();
        assertEquals(2, stored.size());
        for (BookInfo book : stored) {
            assertEquals(BookType.EPUB.getValue(), book.getFileType());
            assertTrue(book.getFilePath().endsWith(book.getGuid() + ".epub") && new File(book.getFilePath()).isFile());
            // The book name comes from the file name without its extension, WALDEN, not the title
            // written inside; only that book has a cover.
            assertEquals(book.getBookName().equals("WALDEN"), book.getCoverPath() != null);
        }
    }

    @Test
    public void anUnsupportedFileIsRefusedAndTheSameBookIsNotAddedTwice() throws IOException {
        File folder = new File(app().getCacheDir(), "picked");
        Books.writeEpub(new File(folder, "Walden.epub"), "Walden");
        // Three bytes under a .doc name, a type the import does not accept.
        Files.write(new File(folder, "notes.doc").toPath(), new byte[]{1, 2, 3});
        Documents.serve(folder);
        MainActivity main = shelfTab();

        ShadowActivity.IntentForResult started = pickLocalBooks(main);
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, Documents.picked("notes.doc"));
        // The refusal arrives as a toast naming the file, and nothing is stored.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app().getString(com.beldedex.neatreader.r2.nrshared.R.string.message_import_book_unsupported, "notes.doc"),
                ShadowToast.getTextOfLatestToast());
        assertEquals(0, storedBooks().size());

        // The same file is picked twice; the second pick gives the already-exists toast, and the
        // store still holds one book.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, Documents.picked("Walden.epub"));
        waitUntil(() -> shelfTitles(main).size() == 1);
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, Documents.picked("Walden.epub"));
        waitUntil(() -> app().getString(com.beldedex.neatreader.r2.nrshared.R.string.book_already_exist, "Walden.epub")
                .equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, storedBooks().size());
        assertEquals(Collections.singletonList("Walden"), shelfTitles(main));
    }

    /** A text book of about 200 KB (the app's picker lists no smaller files). */
    private static void textBook(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        StringBuilder body = new StringBuilder();
        while (body.length() < 210_000) body.append(text).append('\n');
        Files.write(file.toPath(), body.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Clicks the row of the picker's list that shows this name. */
    private static void clickRow(RecyclerView list, String name) {
        // Rows appear only once the picker has listed the folder, so it waits for a row with that
        // text first.
        waitUntil(() -> rowNamed(list, name) != null);
        rowNamed(list, name).performClick();
    }

    private static View rowNamed(RecyclerView list, String name) {
        for (View row : ShelfScreen.rows(list)) {
            ArrayList<View> found = new ArrayList<>();
            // findViewsWithText matches any view whose text contains the name, ignoring case, so
            // the first row containing it is returned.
            row.findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) return row;
        }
        return null;
    }

    /** Runs an action as on a phone before Android 10, where the app uses its own file picker. */
    private static void beforeAndroid10(Runnable action) {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static final field, changed here through reflection; the finally block
        // restores it so later code sees the configured level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            action.run();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void booksPickedInTheAppsFilePickerAreImported() throws IOException {
        // The app's picker browses external storage, so the books go there rather than in the
        // cache.
        File folder = new File(Environment.getExternalStorageDirectory(), "Books");
        textBook(new File(folder, "Walden.txt"), "Walden");
        textBook(new File(folder, "Emma.txt"), "Emma");
        // This file stays under the picker's size limit and is expected not to be listed.
        Files.write(new File(folder, "tiny.txt").toPath(), "too small to list".getBytes(StandardCharsets.UTF_8));
        // Granting storage permissions up front means the picker opens without a permission
        // prompt.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = shelfTab();

        // A one-element array lets the lambda hand its result out.
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        beforeAndroid10(() -> started[0] = pickLocalBooks(main));
        assertEquals(LFilePickerActivity.class.getName(), started[0].intent.getComponent().getClassName());
        // The app picker uses request code 1000, not the system picker's 1040, so the result is
        // routed by its source.
        assertEquals(1000, started[0].requestCode);
        LFilePickerActivity picker = Robolectric.buildActivity(LFilePickerActivity.class, started[0].intent).setup().get();
        RecyclerView files = picker.findViewById(com.leon.lfilepickerlibrary.R.id.recylerview);
        // Enters the Books folder first, then selects two files in it.
        clickRow(files, "Books");
        clickRow(files, "Walden.txt");
        clickRow(files, "Emma.txt");
        assertEquals(null, rowNamed(files, "tiny.txt"));
        picker.findViewById(com.leon.lfilepickerlibrary.R.id.btn_addbook).performClick();
        assertTrue(picker.isFinishing());

        // The result is handed back while the same forced SDK level is still in force.
        beforeAndroid10(() -> shadowOf(main).receiveResult(started[0].intent,
                shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent()));
        waitUntil(() -> shelfTitles(main).size() == 2);
        assertTrue(shelfTitles(main).containsAll(java.util.Arrays.asList("Walden", "Emma")));
        assertEquals(2, storedBooks().size());
    }

    @Test
    public void openingABookWithTheAppImportsItAndShowsTheShelf() throws IOException {
        File folder = new File(app().getCacheDir(), "downloads");
        Books.writeEpub(new File(folder, "Walden.epub"), "Walden");
        Documents.serve(folder);
        // Terms agreed, language and server saved and the intro marked done let the splash go
        // straight on to the main screen, as the next line expects.
        SharedPreferenceHelper prefs = NeatApplication.Companion.from(app()).getSpHelper();
        prefs.agreeUserTerms();
        prefs.saveAppLanguageAndServer(new int[]{1, 111});
        prefs.setIntroComplete();

        Intent view = new Intent(Intent.ACTION_VIEW).setClass(app(), SplashActivity.class)
                .setDataAndType(Documents.picked("Walden.epub").getClipData().getItemAt(0).getUri(), "application/epub+zip");
        launch(view);
        // The splash starts the main screen; nextStarted returns that intent, and launch builds
        // it.
        MainActivity main = launch(nextStarted());

        BottomNavigationView nav = main.findViewById(R.id.v_main_bottom_nav);
        // After an open-with, the main screen lands on the shelf tab.
        assertEquals(R.id.im_book_lib, nav.getSelectedItemId());
        waitUntil(() -> shelfTitles(main).size() == 1);
        assertEquals(Collections.singletonList("Walden"), shelfTitles(main));
        assertEquals(1, storedBooks().size());
    }

    @Test
    public void openWithIsOfferedForContentUrisOnly() {
        Intent content = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("content://downloads/1"), "application/epub+zip");
        Intent file = new Intent(content).setDataAndType(Uri.parse("file:///sdcard/Walden.epub"), "application/epub+zip");
        // The manifest's view filter matches a content URI with exactly one activity and none for
        // a file URI.
        assertEquals(1, app().getPackageManager().queryIntentActivities(content, 0).size());
        assertTrue(app().getPackageManager().queryIntentActivities(file, 0).isEmpty());
    }
}
