package testsupport;

import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppRobolectric.app;
import static testsupport.AppRobolectric.mainScreen;
import static testsupport.AppRobolectric.waitUntil;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.beldedex.neatreader.core.datautils.BookSyncRepository;
import com.beldedex.neatreader.r2.database.BookInfo;
import com.beldedex.neatreader.r2.main.R;
import com.beldedex.neatreader.r2.ui.MainActivity;
import com.beldedex.neatreader.utils.BookUtils;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;

/** The shelf tab of the main screen, and the books a user had on it from earlier starts. */
public final class ShelfScreen {

    private ShelfScreen() {
    }

    /** The main screen with its shelf tab picked. */
    public static MainActivity shelfTab() {
        MainActivity main = mainScreen();
        main.findViewById(R.id.im_book_lib).performClick();
        return main;
    }

    /** The main screen after logging in on the profile tab, on the shelf tab. */
    public static MainActivity loggedInShelf(String email, String password) {
        MainActivity main = mainScreen();
        Accounts.logIn(main, email, password);
        Accounts.selectTab(main, R.id.im_book_lib);
        return main;
    }

    /** The shelf tab's own views (the reading-now tab has views with the same ids). */
    public static View shelf(MainActivity main) {
        waitUntil(() -> shelfFragment(main) != null && shelfFragment(main).getView() != null);
        return shelfFragment(main).requireView();
    }

    private static Fragment shelfFragment(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("BOOK_LIB_FRAGMENT");
    }

    /** The rows of a list laid out on a tall screen, so that every row is there. */
    public static List<View> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    /** The book titles the list shows, in order (name views with this id). */
    public static List<String> titles(RecyclerView list, int nameId) {
        List<String> titles = new ArrayList<>();
        for (View row : rows(list)) {
            TextView name = row.findViewById(nameId);
            if (name != null && row.getVisibility() == View.VISIBLE) titles.add(name.getText().toString());
        }
        return titles;
    }

    public static List<String> shelfTitles(MainActivity main) {
        return titles(shelf(main).findViewById(R.id.rv_lib_book_list), R.id.tv_book_name);
    }

    /** The shelf row of a book. */
    public static View shelfRow(MainActivity main, String title) {
        for (View row : rows(shelf(main).findViewById(R.id.rv_lib_book_list))) {
            TextView name = row.findViewById(R.id.tv_book_name);
            if (name != null && name.getText().toString().equals(title)) return row;
        }
        throw new AssertionError("no row " + title);
    }

    /** A long press on a shelf row, as the app's gesture detector sees it (it starts batch management). */
    public static void longPress(MainActivity main, String title) {
        View row = shelfRow(main, title);
        RecyclerView list = shelf(main).findViewById(R.id.rv_lib_book_list);
        long down = SystemClock.uptimeMillis();
        float x = row.getLeft() + 10, y = row.getTop() + 10;
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A book imported on an earlier start: its EPUB in the library and its record; lastRead 0 = never opened. */
    public static BookInfo storeBook(String title, long lastRead, boolean synced) throws IOException {
        return storeBook(BookUtils.randomUuid(), title, lastRead, synced);
    }

    /** As above, under a given guid (a synced book has its cloud copy's). */
    public static BookInfo storeBook(String guid, String title, long lastRead, boolean synced) throws IOException {
        File file = Books.writeEpub(new File(BookUtils.bookFilePath(app(), guid, ".epub")), title);
        BookInfo book = new BookInfo();
        book.setGuid(guid);
        book.setBookName(title);
        book.setFileName(guid + ".epub");
        book.setFilePath(file.getPath());
        book.setFileSize((int) file.length());
        book.setFileType(1);
        book.setMD5(BookUtils.computeFileMd5(file.getPath()));
        book.setSync(synced);
        book.setReadProgressUpdateTime(lastRead);
        book.setCreateTime(System.currentTimeMillis());
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> r.insertOrUpdate(book));
        realm.close();
        return book;
    }

    public static List<BookInfo> storedBooks() {
        Realm realm = Realm.getDefaultInstance();
        try {
            return BookSyncRepository.getInstance().getBooksByReadProgress(realm);
        } finally {
            realm.close();
        }
    }
}
