/*
 * Checks the shelf and reading-now tabs of the main screen on Robolectric, with no server. Each
 * test first writes books into Realm with storeBook, each with a last-read time in milliseconds,
 * where 0 means never read. It then opens the screen with shelfTab or mainScreen, so the screen
 * finds those books as if they came from an earlier start. The tests read the screen through
 * ShelfScreen's row and title helpers and drive the category picker, filter and batch dialogs,
 * found by their fragment tags. They check both what the list shows and what was saved in
 * SharedPreferenceHelper or Realm.
 */
package com.beldedex.neatreader.r2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppRobolectric.app;
import static testsupport.AppRobolectric.dialog;
import static testsupport.AppRobolectric.mainScreen;
import static testsupport.AppRobolectric.waitUntil;
import static testsupport.ShelfScreen.longPress;
import static testsupport.ShelfScreen.shelf;
import static testsupport.ShelfScreen.shelfRow;
import static testsupport.ShelfScreen.shelfTab;
import static testsupport.ShelfScreen.shelfTitles;
import static testsupport.ShelfScreen.storeBook;
import static testsupport.ShelfScreen.storedBooks;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.beldedex.neatreader.model.CategoryNode;
import com.beldedex.neatreader.model.JsonListHelper;
import com.beldedex.neatreader.r2.database.BookInfo;
import com.beldedex.neatreader.r2.main.NeatApplication;
import com.beldedex.neatreader.r2.main.R;
import com.beldedex.neatreader.utils.SharedPreferenceHelper;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import io.realm.Realm;
import javax.imageio.ImageIO;
import testsupport.ShelfScreen;

/** The shelf and reading-now tabs of the main screen, with books from earlier starts. */
@RunWith(RobolectricTestRunner.class)
public class ShelfTest {

    private static final long HOUR = 3_600_000L;
    /**
     * The app's own preferences helper, the same one the screens read and write, so saved choices
     * are visible to the assertions.
     */
    private final SharedPreferenceHelper prefs = NeatApplication.Companion.from(app()).getSpHelper();

    private static String text(int res, Object... args) {
        return app().getString(res, args);
    }

    private void saveCategories(CategoryNode... categories) {
        // Categories are stored as one JSON list, replacing any saved before.
        prefs.saveBookCategory(JsonListHelper.JsonListHelperCompanion.toJsonString(Arrays.asList(categories), new Gson()), 1L);
    }

    /** Opens the category picker from the shelf header and taps one of its rows (0 all, 1 uncategorized, 2.. categories). */
    private static void pickCategory(MainActivity main, int row) {
        shelf(main).findViewById(R.id.tv_category).performClick();
        // Shown as a dialog, so its rows come from the fragment's view and not from the
        // activity's.
        RecyclerView rows = dialog(main, "CATEGORY_PICKER_DIALOG").requireView().findViewById(R.id.rv_category_select);
        ShelfScreen.rows(rows).get(row).performClick();
        // Runs the work that the click posted before the shelf is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The colour in the middle of a shelf row's cover. */
    private static int coverColor(MainActivity main, String title) {
        Drawable cover = ((ImageView) shelfRow(main, title).findViewById(R.id.iv_neat_book_cover)).getDrawable();
        // Returns 0 while the cover is not yet a bitmap, so a waitUntil keeps polling instead of
        // failing.
        if (!(cover instanceof BitmapDrawable)) return 0;
        Bitmap bitmap = ((BitmapDrawable) cover).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theShelfShowsEachBookWithItsCoverAndWhenItWasRead() throws IOException {
        BookInfo read = storeBook("Walden", System.currentTimeMillis() - 2 * HOUR, false);
        // A 30 by 40 solid red PNG is written next to the book's file.
        File png = new File(new File(read.getFilePath()).getParentFile(), "cover.png");
        BufferedImage red = new BufferedImage(30, 40, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 30; x++) for (int y = 0; y < 40; y++) red.setRGB(x, y, 0xFF0000);
        ImageIO.write(red, "png", png);
        // The changed record has to be saved back in a Realm transaction before the screen opens.
        read.setCoverPath(png.getPath());
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> r.insertOrUpdate(read));
        realm.close();
        // Read time 0 marks Emma as never read.
        storeBook("Emma", 0, false);
        MainActivity main = shelfTab();

        waitUntil(() -> shelfTitles(main).size() == 2);
        // Emma comes first because she was added just now; this is the recent-activity order.
        assertEquals(Arrays.asList("Emma", "Walden"), shelfTitles(main)); // recent activity first: Emma was added just now
        assertNotNull(((ImageView) shelf(main).findViewById(R.id.ibtn_add)).getDrawable());
        TextView walden = shelfRow(main, "Walden").findViewById(R.id.tv_header_book_read_time);
        TextView emma = shelfRow(main, "Emma").findViewById(R.id.tv_header_book_read_time);
        // The format with an empty argument gives the label's prefix; the actual text is the
        // failure message.
        assertTrue(walden.getText().toString(), walden.getText().toString().startsWith(text(R.string.lib_book_read_time, "")));
        assertEquals(text(R.string.lib_book_read_time_new), emma.getText().toString());
        // Walden shows its own cover (red), Emma the placeholder; Glide loads them in the background.
        waitUntil(() -> coverColor(main, "Walden") == Color.RED);
        assertNotEquals(Color.RED, coverColor(main, "Emma"));
    }

    @Test
    public void theShelfIsSearchedByTitleAndSortedByName() throws IOException {
        storeBook("Walden", System.currentTimeMillis() - HOUR, false);
        storeBook("Emma", System.currentTimeMillis() - 2 * HOUR, false);
        storeBook("Wuthering Heights", System.currentTimeMillis() - 3 * HOUR, false);
        MainActivity main = shelfTab();
        waitUntil(() -> shelfTitles(main).size() == 3);
        // The default order is most recent first: Walden an hour ago, Emma two hours ago,
        // Wuthering Heights three.
        assertEquals(Arrays.asList("Walden", "Emma", "Wuthering Heights"), shelfTitles(main));

        ((EditText) shelf(main).findViewById(R.id.tv_content_filter)).setText("w");
        // The filter ignores case, since "w" matches the capital W of both titles, and it keeps
        // the recent order.
        waitUntil(() -> shelfTitles(main).equals(Arrays.asList("Walden", "Wuthering Heights")));

        shelf(main).findViewById(R.id.tv_filter).performClick();
        dialog(main, "FILTER_DIALOG").requireView().findViewById(R.id.rbtn_book_name).performClick();
        // Sorting by name leaves the filtered pair in the same order, because Walden comes before
        // Wuthering Heights.
        assertEquals(Arrays.asList("Walden", "Wuthering Heights"), shelfTitles(main));
        ((EditText) shelf(main).findViewById(R.id.tv_content_filter)).setText("");
        // With the filter cleared, the name order puts Emma first.
        waitUntil(() -> shelfTitles(main).equals(Arrays.asList("Emma", "Walden", "Wuthering Heights")));
        // Choosing to sort by name sets index 1 of the sort options and clears the rest.
        assertTrue(Arrays.equals(new boolean[]{false, true, false, false}, prefs.getSortOptions()));
    }

    @Test
    public void theShelfShowsTheCategoryPicked() throws IOException {
        BookInfo walden = storeBook("Walden", System.currentTimeMillis() - HOUR, false);
        storeBook("Emma", System.currentTimeMillis() - 2 * HOUR, false);
        // Walden goes into Essays, which shows as row 2 of the picker.
        saveCategories(new CategoryNode("Essays", "c1", 2, new HashSet<>(Collections.singletonList(walden.getGuid()))));
        MainActivity main = shelfTab();
        waitUntil(() -> shelfTitles(main).size() == 2);

        pickCategory(main, 2);
        assertEquals(Collections.singletonList("Walden"), shelfTitles(main));
        assertEquals(text(R.string.header_category_title_format, "Essays"),
                ((TextView) shelf(main).findViewById(R.id.tv_category)).getText().toString());
        pickCategory(main, 1);
        assertEquals(Collections.singletonList("Emma"), shelfTitles(main));
        pickCategory(main, 0);
        assertEquals(Arrays.asList("Walden", "Emma"), shelfTitles(main));
        // Picking row 0 saves the all-books option.
        assertEquals("ALL_BOOK", prefs.getSelectedCategoryOption(app()));
    }

    /**
     * Reads the categories back from preferences; an unknown id fails the test and names that id.
     */
    private Set<String> booksIn(String categoryId) {
        for (CategoryNode node : prefs.getBookCategoryList()) {
            if (node.getGuid().equals(categoryId)) return node.getBookGuidSet();
        }
        throw new AssertionError(categoryId);
    }

    private static View batchButton(MainActivity main, int id) {
        return dialog(main, "BATCH_ACTION_DIALOG").requireView().findViewById(id);
    }

    @Test
    public void selectedBooksAreMovedBetweenCategoriesAndDeleted() throws IOException {
        BookInfo walden = storeBook("Walden", System.currentTimeMillis() - HOUR, false);
        BookInfo emma = storeBook("Emma", System.currentTimeMillis() - 2 * HOUR, false);
        saveCategories(new CategoryNode("Essays", "c1", 2, new HashSet<>()));
        MainActivity main = shelfTab();
        waitUntil(() -> shelfTitles(main).size() == 2);

        // A long press starts batch management; select all, then put both books into Essays.
        longPress(main, "Walden");
        shelf(main).findViewById(R.id.tv_edit_select_all).performClick();
        // The count reads 2 after select all, for both books.
        assertEquals(text(R.string.selected_count) + " 2",
                ((TextView) shelf(main).findViewById(R.id.tv_edit_selected_count)).getText().toString());
        // The bar's labels are whole and read on its white.
        TextView category = (TextView) batchButton(main, R.id.btn_batch_category);
        // The label fits on one line and has a contrast ratio above 3 against the bar's white.
        assertEquals(1, category.getLineCount());
        assertTrue(ColorUtils.calculateContrast(category.getCurrentTextColor(), Color.WHITE) > 3);
        category.performClick();
        // The picker's window leaves room for its link to category management.
        View manageLink = dialog(main, "CATEGORY_PICKER_DIALOG").requireView().findViewById(R.id.tv_manage_category);
        Rect shown = new Rect();
        // The link counts as fully shown only when it is visible and its visible height equals its
        // full height.
        assertTrue(manageLink.getLocalVisibleRect(shown) && shown.height() == manageLink.getHeight());
        ShelfScreen.rows(dialog(main, "CATEGORY_PICKER_DIALOG").requireView().findViewById(R.id.rv_category_select))
                .get(2).performClick();
        // Both guids are now in Essays.
        assertEquals(new HashSet<>(Arrays.asList(walden.getGuid(), emma.getGuid())), booksIn("c1"));

        // Walden alone, out of every category.
        longPress(main, "Walden");
        shelfRow(main, "Walden").findViewById(R.id.cbx_book_selection).performClick();
        batchButton(main, R.id.btn_batch_category).performClick();
        ShelfScreen.rows(dialog(main, "CATEGORY_PICKER_DIALOG").requireView().findViewById(R.id.rv_category_select))
                .get(1).performClick();
        assertEquals(Collections.singleton(emma.getGuid()), booksIn("c1"));

        // Emma deleted: its file and its record.
        longPress(main, "Emma");
        shelfRow(main, "Emma").findViewById(R.id.cbx_book_selection).performClick();
        batchButton(main, R.id.btn_batch_delete).performClick();
        View confirm = dialog(main, "BATCH_CONFIRM_DIALOG").requireView();
        // The cancel label must also stand out against white.
        assertTrue(ColorUtils.calculateContrast(((TextView) confirm.findViewById(R.id.btn_cancel)).getCurrentTextColor(), Color.WHITE) > 3);
        confirm.findViewById(R.id.btn_confirm).performClick();
        waitUntil(() -> shelfTitles(main).equals(Collections.singletonList("Walden")));
        // Only Walden's record is left, and only Emma's file was deleted.
        assertEquals(1, storedBooks().size());
        assertFalse(new File(emma.getFilePath()).exists());
        assertTrue(new File(walden.getFilePath()).exists());
    }

    @Test
    public void theReadingNowTabShowsTheFiveBooksReadLastNewestFirst() throws IOException {
        long now = System.currentTimeMillis();
        for (String title : new String[]{"Emma", "Walden", "Persuasion", "Ulysses", "Dracula", "Beowulf"}) {
            // now is reduced before each store, so Emma was read an hour ago and Beowulf six hours
            // ago.
            storeBook(title, now -= HOUR, false);
        }
        storeBook("Unopened", 0, false);
        MainActivity main = mainScreen();

        RecyclerView list = main.findViewById(R.id.rv_on_read);
        // Emma, the newest, sits in the header and four more follow as rows, five books in all;
        // Beowulf and the never-read book are left out.
        waitUntil(() -> ShelfScreen.titles(list, R.id.tv_item_on_read_book_name).size() == 4);
        assertEquals("Emma", ((TextView) ShelfScreen.rows(list).get(0).findViewById(R.id.tv_on_read_header_book_name)).getText().toString());
        assertEquals(Arrays.asList("Walden", "Persuasion", "Ulysses", "Dracula"), ShelfScreen.titles(list, R.id.tv_item_on_read_book_name));
    }

    @Test
    public void withNothingReadTheReadingNowTabLeadsToTheShelf() throws IOException {
        storeBook("Unopened", 0, false);
        MainActivity main = mainScreen();
        // A book that was never read does not count, so the empty view shows.
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_on_read_empty).getVisibility());

        main.findViewById(R.id.tv_on_read_nav_book_lib).performClick();
        // The link switches the bottom bar to the shelf tab, which lists the unread book.
        assertEquals(R.id.im_book_lib, ((BottomNavigationView) main.findViewById(R.id.v_main_bottom_nav)).getSelectedItemId());
        waitUntil(() -> shelfTitles(main).equals(Collections.singletonList("Unopened")));
    }
}
