/*
 * Unchecked cast of any object to android.os.OutcomeReceiver; an object of another type throws
 * ClassCastException.
 */
package app.compat;

import android.os.OutcomeReceiver;

public abstract class OutcomeReceiverCompat {

    public static OutcomeReceiver cast(final Object object) {
        return (OutcomeReceiver) object;
    }

}
