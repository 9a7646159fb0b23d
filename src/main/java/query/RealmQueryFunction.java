package query;

import io.realm.Realm;

/** Work done with an open Realm inside a write transaction; its result goes to the subscriber. */
public interface RealmQueryFunction<T> {
    T apply(Realm realm);
}
