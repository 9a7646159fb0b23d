// Stand-in for io.realm.RealmList (Realm Java). The app's models hold no lists; it only tests for
// the type, so an unmanaged list is all that is needed.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
}
