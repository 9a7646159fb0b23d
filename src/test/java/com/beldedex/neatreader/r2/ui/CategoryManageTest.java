/*
 * Drives the category management screen end to end under Robolectric. A logged-in shelf opens the
 * screen through its category picker, and the test creates, edits, drags and deletes rows. It then
 * hands the screen's result back to MainActivity by hand and checks both the saved category list
 * and the shelf header. Every helper idles the main looper after its gesture, so posted work has
 * run before the next assertion. The order open, launch, act, close matters, because close only
 * delivers a result once the screen is finishing.
 */
package com.beldedex.neatreader.r2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppRobolectric.app;
import static testsupport.AppRobolectric.dialog;
import static testsupport.AppRobolectric.launch;
import static testsupport.ShelfScreen.loggedInShelf;
import static testsupport.ShelfScreen.shelf;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.beldedex.neatreader.model.CategoryNode;
import com.beldedex.neatreader.r2.main.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import appserver.AppServer;
import testsupport.Accounts;
import testsupport.ShelfScreen;

/** Category management, opened from the shelf's category picker by a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class CategoryManageTest {

    /**
     * Credentials of the user added to the server before each test; loggedInShelf logs in with the
     * same pair.
     */
    private static final String EMAIL = "reader@example.com";
    private static final String PASSWORD = "secret123";
    private AppServer server;

    @Before
    public void startServer() throws IOException {
        // A new server is started for every test and stopped in stopServer, so each test logs in
        // against its own instance.
        server = Accounts.startServer();
        Accounts.addUser(EMAIL, PASSWORD);
    }

    @After
    public void stopServer() {
        Accounts.stopServer(server);
    }

    /** Shelf header, category picker, its "manage" title: the management screen the app starts. */
    private static ShadowActivity.IntentForResult openManagement(MainActivity main) {
        shelf(main).findViewById(R.id.tv_category).performClick();
        dialog(main, "CATEGORY_PICKER_DIALOG").requireView().findViewById(R.id.tv_manage_category).performClick();
        // This consumes the intent the click recorded; its intent and request code are needed
        // again in close to route the result back.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CategoryManageActivity.class.getName(), started.intent.getComponent().getClassName());
        // receiveResult later finds the request code by matching this same intent, so close must
        // be passed started.intent, not a new one.
        assertEquals(4050, started.requestCode);
        return started;
    }


    /** A tap past the app's double-tap guard (500 ms since the last tap, on the app's clock and the wall clock). */
    private static void tap(View view) {
        // Both clocks are moved 100 ms past the guard: idleFor advances the looper clock that
        // SystemClock reports, and Thread.sleep advances the wall clock, so the guard passes
        // whichever one it reads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        try {
            Thread.sleep(600);
        } catch (InterruptedException e) {
            // An interrupt becomes a test failure instead of a silently shortened wait.
            throw new AssertionError(e);
        }
        view.performClick();
        // Runs whatever the click posted, such as showing a dialog, before the caller looks for
        // it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Back from the management screen; its result goes to the main screen as Android hands it over. */
    private static void close(MainActivity main, ShadowActivity.IntentForResult started, CategoryManageActivity manage) {
        manage.onBackPressed();
        // Without finishing there is no result to hand over, so the check fails here rather than
        // in a later assertion.
        assertTrue(manage.isFinishing());
        // Robolectric does not deliver results between activities by itself; this calls main's
        // result handling with the code and data the screen set.
        shadowOf(main).receiveResult(started.intent, shadowOf(manage).getResultCode(), shadowOf(manage).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickCategory(MainActivity main, int row) {
        shelf(main).findViewById(R.id.tv_category).performClick();
        // row is an adapter index in the picker's list; in these tests index 2 is the first
        // category created, so rows 0 and 1 are not categories.
        ShelfScreen.rows(dialog(main, "CATEGORY_PICKER_DIALOG").requireView().findViewById(R.id.rv_category_select))
                .get(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView list(CategoryManageActivity manage) {
        return manage.findViewById(R.id.cat_manage_rv);
    }

    private static View row(CategoryManageActivity manage, int position) {
        // findViewHolderForAdapterPosition returns null for a position with no bound holder, so
        // this throws for rows that are not laid out.
        return list(manage).findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> names(CategoryManageActivity manage) {
        List<String> names = new ArrayList<>();
        for (View row : ShelfScreen.rows(list(manage))) {
            // Hidden rows are skipped; the trailing create row is visible and counted, which is
            // why an empty list still yields its title.
            if (row.getVisibility() == View.VISIBLE) names.add(((TextView) row.findViewById(R.id.tv_category_title)).getText().toString());
        }
        return names;
    }

    private static List<String> savedNames() {
        List<String> names = new ArrayList<>();
        // Each saved category becomes "name/colour", for example "Novels/3" after the green
        // swatch; a category created with no swatch is saved with colour 1.
        for (CategoryNode node : Accounts.prefs().getBookCategoryList()) names.add(node.getName() + "/" + node.getColor());
        return names;
    }

    /** Fills the edit dialog (name, colour swatch) and confirms it. */
    private static void edit(CategoryManageActivity manage, String tag, String name, int swatch) {
        // The dialog is found by fragment tag: the create row opens "CATEGORY_EDIT", while a row's
        // edit button opens "CategoryEditDialog".
        View dialog = dialog(manage, tag).requireView();
        ((EditText) dialog.findViewById(R.id.edt_cat_edt)).setText(name);
        // A swatch of 0 keeps the dialog's default colour untouched.
        if (swatch != 0) tap(dialog.findViewById(swatch));
        tap(dialog.findViewById(R.id.edt_btn));
    }

    private static void create(CategoryManageActivity manage, String name, int swatch) {
        List<View> rows = ShelfScreen.rows(list(manage));
        // The last row is the create row; tapping its title opens the empty edit dialog.
        tap(rows.get(rows.size() - 1).findViewById(R.id.tv_category_title));
        edit(manage, "CATEGORY_EDIT", name, swatch);
    }

    /** A long press on a row, then the finger moves it down or up by whole rows and lifts. */
    private static void drag(CategoryManageActivity manage, int from, int to) {
        RecyclerView list = list(manage);
        View row = row(manage, from);
        // The finger starts at the centre of the source row.
        float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding 1000 ms without moving outlasts the long-press timeout, so the list treats the
        // touch as the start of a drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Moves go in quarter-row steps in the drag's direction. For example, from 0 to 2 gives a
        // step of +h/4 and 9 steps, ending 2.25 rows below the start.
        float step = row.getHeight() / 4f * Integer.signum(to - from);
        int steps = 4 * Math.abs(to - from) + 1; // a little past the target row's edge
        for (int i = 1; i <= steps; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + i * step, 0));
            // Waiting 20 ms per move lets the list react between events as it would with a real
            // finger.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + steps * step, 0));
        // Idling after the lift lets the drop settle before the order is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    @Test
    public void categoriesAreCreatedEditedSortedAndDeletedAndTheShelfFollows() {
        MainActivity main = loggedInShelf(EMAIL, PASSWORD);
        ShadowActivity.IntentForResult started = openManagement(main);
        CategoryManageActivity manage = launch(started.intent);

        // With an empty name the dialog refuses, shows a toast and stays open; lines below fill
        // the same dialog to finish it.
        create(manage, "", 0);
        assertEquals(app().getString(R.string.category_name_alert), ShadowToast.getTextOfLatestToast());
        // Only the create row is listed, so nothing was added by the refused attempt.
        assertEquals(Arrays.asList(app().getString(R.string.category_action_title)), names(manage));
        ((EditText) dialog(manage, "CATEGORY_EDIT").requireView().findViewById(R.id.edt_cat_edt)).setText("Essays");
        tap(dialog(manage, "CATEGORY_EDIT").requireView().findViewById(R.id.edt_btn));
        create(manage, "Novels", R.id.rbtn_green);
        create(manage, "Poems", 0);
        // Essays and Poems kept the default colour 1, and Novels took green as 3.
        assertEquals(Arrays.asList("Essays/1", "Novels/3", "Poems/1"), savedNames());
        close(main, started, manage);

        // The shelf shows Essays; then Essays is renamed and recoloured, dragged to the end, and Novels deleted.
        pickCategory(main, 2);
        started = openManagement(main);
        manage = launch(started.intent);
        assertNotNull(((ImageButton) row(manage, 0).findViewById(R.id.ibtn_category_action_edit)).getDrawable());
        // The edit button works here before edit mode is turned on with tv_edit below.
        tap(row(manage, 0).findViewById(R.id.ibtn_category_action_edit));
        edit(manage, "CategoryEditDialog", "Letters", R.id.rbtn_red);
        // tv_edit switches on edit mode, in which rows can be dragged and deleted.
        tap(manage.findViewById(R.id.tv_edit));
        drag(manage, 0, 2);
        assertEquals(Arrays.asList("Novels", "Poems", "Letters"), names(manage));
        // The dragged row's title, no longer highlighted, still reads on white.
        int title = ((TextView) row(manage, 2).findViewById(R.id.tv_category_title)).getCurrentTextColor();
        // 4.5:1 is the WCAG AA contrast minimum for normal text.
        assertTrue(ColorUtils.calculateContrast(title, Color.WHITE) >= 4.5);
        // After the drag, row 0 is Novels.
        tap(row(manage, 0).findViewById(R.id.ibtn_category_action_del));
        ((AlertDialog) dialog(manage, "DELETE_CATEGORY").getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The saved list follows the drag order, and Letters carries red as colour 6.
        assertEquals(Arrays.asList("Poems/1", "Letters/6"), savedNames());
        // The second back press, inside close, finishes the screen.
        manage.onBackPressed(); // leaves edit mode
        close(main, started, manage);

        // The header shows the new name, so the rename of the shown category reached the shelf.
        assertEquals(app().getString(R.string.header_category_title_format, "Letters"),
                ((TextView) shelf(main).findViewById(R.id.tv_category)).getText().toString());
    }

    @Test
    public void deletingTheCategoryShownTakesTheShelfBackToAllBooks() {
        MainActivity main = loggedInShelf(EMAIL, PASSWORD);
        ShadowActivity.IntentForResult started = openManagement(main);
        CategoryManageActivity manage = launch(started.intent);
        create(manage, "Essays", 0);
        close(main, started, manage);
        pickCategory(main, 2);

        started = openManagement(main);
        manage = launch(started.intent);
        // Delete buttons act only in edit mode.
        tap(manage.findViewById(R.id.tv_edit));
        tap(row(manage, 0).findViewById(R.id.ibtn_category_action_del));
        ((AlertDialog) dialog(manage, "DELETE_CATEGORY").getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        manage.onBackPressed();
        close(main, started, manage);

        // Read after close: this is the result code the screen finished with.
        assertEquals(1000, shadowOf(manage).getResultCode());
        assertEquals(app().getString(R.string.all_book), ((TextView) shelf(main).findViewById(R.id.tv_category)).getText().toString());
        // The stored selection is reset too, not only the header text.
        assertEquals("ALL_BOOK", Accounts.prefs().getSelectedCategoryOption(app()));
    }

    /** Rows above the shown category are deleted and rows are dragged around it; its deletion still reaches the shelf. */
    @Test
    public void theShownCategoryDeletedAmongOtherChangesStillTakesTheShelfBackToAllBooks() {
        MainActivity main = loggedInShelf(EMAIL, PASSWORD);
        ShadowActivity.IntentForResult started = openManagement(main);
        CategoryManageActivity manage = launch(started.intent);
        // The list ends as Essays, Novels, Poems, Plays, then the create row.
        for (String name : Arrays.asList("Essays", "Novels", "Poems", "Plays")) create(manage, name, 0);
        close(main, started, manage);
        // Row 4 is Poems, the third category created.
        pickCategory(main, 4);

        started = openManagement(main);
        manage = launch(started.intent);
        tap(manage.findViewById(R.id.tv_edit));
        // Row 0 removes Essays; the list then shifts, so row 1 is Poems, the shown category,
        // leaving Novels and Plays.
        for (int row : new int[]{0, 1}) {
            tap(row(manage, row).findViewById(R.id.ibtn_category_action_del));
            ((AlertDialog) dialog(manage, "DELETE_CATEGORY").getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        drag(manage, 0, 1);
        // subList drops the create row, which stays last.
        assertEquals(Arrays.asList("Plays", "Novels"), names(manage).subList(0, 2));
        manage.onBackPressed();
        close(main, started, manage);

        assertEquals(1000, shadowOf(manage).getResultCode());
        assertEquals(app().getString(R.string.all_book), ((TextView) shelf(main).findViewById(R.id.tv_category)).getText().toString());
    }
}
