/*
 * Checks a round trip through the Realm database the app keeps books in. A book record and a
 * queued sync task are inserted. One transaction then edits the book and deletes every sync task,
 * and a cancelled transaction tries a rename. After the instance is closed and the default
 * instance reopened, the committed edit is expected back, along with the old name and no task. The
 * default configuration is set after Realm.init and before the first getDefaultInstance call.
 */
package com.beldedex.neatreader.r2.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The book records kept in the app's database: saved, changed in a transaction, read back after a reopen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // NeatApplication is not in the build yet
public class BookDatabaseTest {

    @Test
    public void bookChangesSurviveReopeningTheDatabase() {
        Realm.init(RuntimeEnvironment.getApplication());
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder().name("neatDB.realm").build());
        BookInfo book = new BookInfo();
        book.setGuid("g1");
        book.setBookName("Moby Dick");
        book.setMD5("m1");
        // A sync task for the same guid, inserted so that the second transaction can show that its
        // deletes are committed.
        SyncTask pending = new SyncTask.Builder().guid("g1").readProgress("p1").readProgressUpdateTime(5).build();

        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> {
            r.insertOrUpdate(book);
            r.insertOrUpdate(pending);
        });
        realm.executeTransaction(r -> {
            r.where(BookInfo.class).equalTo("guid", "g1").findFirst().setReadProgress("chapter 3");
            for (SyncTask task : r.where(SyncTask.class).findAll()) {
                task.deleteFromRealm();
            }
        });
        // The rename happens inside a transaction that is then cancelled, so the reopened record
        // must still be called Moby Dick.
        realm.beginTransaction();
        realm.where(BookInfo.class).findFirst().setBookName("renamed");
        realm.cancelTransaction();
        realm.close();

        Realm reopened = Realm.getDefaultInstance();
        // copyFromRealm detaches the results so they stay readable after reopened is closed; task
        // is only compared to null, so it needs no copy.
        List<BookInfo> books = reopened.copyFromRealm(
                reopened.where(BookInfo.class).in("md5", new String[]{"m1"}).findAll());
        SyncTask task = reopened.where(SyncTask.class).equalTo("guid", "g1").findFirst();
        reopened.close();
        assertEquals(1, books.size());
        assertEquals("chapter 3", books.get(0).getReadProgress());
        assertEquals("Moby Dick", books.get(0).getBookName());
        assertNull(task);
    }
}
