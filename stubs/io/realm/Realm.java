// Stand-in for io.realm.Realm (Realm Java), whose native library does not load on the JVM: an
// object store kept in a file of the app's files dir. Queries return the stored objects, writes
// happen in one write transaction at a time, and each commit writes the file.
package io.realm;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Realm {
    private static volatile Context applicationContext;
    private static volatile RealmConfiguration defaultConfiguration;

    final Store store;
    private boolean closed;
    private boolean inTransaction;

    private Realm(RealmConfiguration configuration) {
        store = Store.acquire(configuration.getFile());
    }

    /** Remembers the app, whose files dir holds the Realm files, and sets "default.realm" as default. */
    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        Context app = context.getApplicationContext();
        applicationContext = app != null ? app : context;
        defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    static Context getApplicationContext() {
        return applicationContext;
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    /** A new reference to the default Realm; each one must be closed. */
    public static Realm getDefaultInstance() {
        RealmConfiguration configuration = defaultConfiguration;
        if (configuration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return new Realm(configuration);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    /** Waits while another thread writes; throws when this thread already is in a transaction. */
    public void beginTransaction() {
        checkOpen();
        store.begin();
        inTransaction = true;
    }

    public void commitTransaction() {
        checkInTransaction();
        try {
            store.commit();
        } finally {
            inTransaction = false;
        }
    }

    public void cancelTransaction() {
        checkInTransaction();
        try {
            store.cancel();
        } finally {
            inTransaction = false;
        }
    }

    public boolean isInTransaction() {
        return inTransaction;
    }

    /** Runs the block in a write transaction, committed at its end and cancelled if it throws. */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (Throwable e) {
            if (isInTransaction()) {
                cancelTransaction();
            }
            throw e;
        }
        if (isInTransaction()) {
            commitTransaction();
        }
    }

    /** Stores a copy of the object, replacing the stored object with the same primary key. */
    public void insertOrUpdate(RealmObject object) {
        checkOpen();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        store.checkWriting();
        store.upsert(object);
    }

    public void insertOrUpdate(Collection<? extends RealmObject> objects) {
        checkOpen();
        store.checkWriting();
        for (RealmObject object : objects) {
            if (object == null) {
                throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
            }
            store.upsert(object);
        }
    }

    /** An unmanaged copy, still readable after the Realm is closed. */
    public <E extends RealmObject> E copyFromRealm(E realmObject) {
        checkOpen();
        checkValidManaged(realmObject);
        return Store.detach(realmObject);
    }

    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> realmObjects) {
        checkOpen();
        if (realmObjects == null) {
            return new ArrayList<>(0);
        }
        List<E> copies = new ArrayList<>();
        for (E object : realmObjects) {
            checkValidManaged(object);
            copies.add(Store.detach(object));
        }
        return copies;
    }

    /** Closing the last open reference to a file closes it; an open transaction is cancelled. */
    public void close() {
        if (closed) {
            return;
        }
        if (inTransaction) {
            cancelTransaction();
        }
        closed = true;
        store.release();
    }

    public boolean isClosed() {
        return closed;
    }

    void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    private void checkInTransaction() {
        checkOpen();
        if (!inTransaction) {
            throw new IllegalStateException("Changes cannot be committed or cancelled outside a write transaction.");
        }
    }

    private void checkValidManaged(RealmObject object) {
        if (object == null || object.store != store || !object.isValid()) {
            throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
        }
    }

    public interface Transaction {
        void execute(Realm realm);
    }
}
