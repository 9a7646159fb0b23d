// Stand-in for io.realm.exceptions.RealmException (Realm Java): the unchecked error of a failed
// transaction or store operation.
package io.realm.exceptions;

public class RealmException extends RuntimeException {
    public RealmException(String detailMessage) {
        super(detailMessage);
    }

    public RealmException(String detailMessage, Throwable exception) {
        super(detailMessage, exception);
    }
}
