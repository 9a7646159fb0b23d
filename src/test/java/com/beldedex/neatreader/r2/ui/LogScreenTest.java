/*
 * Opens the log screen through the shelf's long-press menu and checks which day's log it shows. It
 * expects today's log, which the running app is writing, and another day's log found by its
 * zero-padded yyyy-MM-dd name in the external files dir. A day with no file shows a fixed
 * not-found message instead. pick drives the date dialog and reads the screen's text after idling
 * the main looper.
 */
package com.beldedex.neatreader.r2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppRobolectric.app;
import static testsupport.AppRobolectric.launch;
import static testsupport.AppRobolectric.mainScreen;
import static testsupport.AppRobolectric.nextStarted;
import static testsupport.AppRobolectric.waitUntil;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.beldedex.neatreader.r2.main.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** The log screen, opened from the shelf's menu: the log the app wrote on the day picked. */
@RunWith(RobolectricTestRunner.class)
public class LogScreenTest {

    private static LogActivity openLogScreen() {
        MainActivity main = mainScreen();
        ((BottomNavigationView) main.findViewById(R.id.v_main_bottom_nav)).setSelectedItemId(R.id.im_book_lib);
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("BOOK_LIB_FRAGMENT") != null);
        Fragment shelf = main.getSupportFragmentManager().findFragmentByTag("BOOK_LIB_FRAGMENT");
        // A long press on the add button opens the popup menu that holds the log item.
        shelf.requireView().findViewById(R.id.ibtn_add).performLongClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly with the log item, since the popup itself is not
        // clicked through.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.im_log));
        Intent intent = nextStarted();
        assertEquals(LogActivity.class.getName(), intent.getComponent().getClassName());
        return launch(intent);
    }

    /** Picks the day in the date dialog the date field opens and returns what the screen shows. */
    private static String pick(LogActivity screen, int year, int month, int day) {
        screen.findViewById(R.id.tv_date).performClick();
        // The most recent dialog is the date picker the click just opened.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // month is zero-based, as in Calendar; for example, Calendar.MARCH is 2.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the screen load and show the file for the chosen day.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) screen.findViewById(R.id.tv_log)).getText().toString();
    }

    @Test
    public void showsTheLogOfThePickedDay() throws Exception {
        LogActivity screen = openLogScreen();
        assertEquals(screen.getString(R.string.log_pick_date), ((TextView) screen.findViewById(R.id.tv_date)).getText().toString());
        File logDir = app().getExternalFilesDir(null);

        // Today's log is the one the app has been writing since it started.
        Calendar today = Calendar.getInstance();
        // Locale.US keeps the digits in the file name ASCII whatever the default locale is.
        File todays = new File(logDir, new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(today.getTime()) + ".log");
        String shown = pick(screen, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        assertTrue(shown.contains("MainActivity"));
        // The app keeps writing to today's log, so the file only has to start with what was shown.
        assertTrue(new String(Files.readAllBytes(todays.toPath()), StandardCharsets.UTF_8).startsWith(shown));

        // Another day's log, found under its zero-padded name.
        Files.write(new File(logDir, "2024-03-05.log").toPath(), "10:00:00.000 I/NeatReader: opened\n".getBytes(StandardCharsets.UTF_8));
        // The screen finds the file under its zero-padded name, month 03 and day 05.
        assertEquals("10:00:00.000 I/NeatReader: opened\n", pick(screen, 2024, Calendar.MARCH, 5));
        // The date field shows the date unpadded, unlike the file name.
        assertEquals("2024-3-5", ((TextView) screen.findViewById(R.id.tv_date)).getText().toString());

        // A day without a log.
        assertEquals("未找到日志文件", pick(screen, 2024, Calendar.MARCH, 6));
    }
}
