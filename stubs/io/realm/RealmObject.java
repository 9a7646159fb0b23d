// Stand-in for io.realm.RealmObject (Realm Java): base class of the stored models. A managed
// object is the stored instance itself, so setters called in a write transaction are saved when
// it commits.
package io.realm;

public abstract class RealmObject {
    /** The store holding this object; null while the object is unmanaged. */
    transient Store store;
    /** Set once the object was deleted from its store. */
    transient boolean removed;

    /**
     * Deletes this object from its Realm. Needs the current thread's write transaction.
     */
    public final void deleteFromRealm() {
        if (store == null) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        if (!isValid()) {
            throw new IllegalStateException("Object malformed: missing object in Realm. Make sure to instantiate RealmObjects with Realm.createObject()");
        }
        store.checkWriting();
        store.delete(this);
    }

    /**
     * False once the object was deleted or its Realm was closed; an unmanaged object is valid.
     */
    public final boolean isValid() {
        return store == null || (!removed && store.isOpen());
    }
}
