/*
 * Reads a list of parcelables from a Bundle with the call that fits the running Android version:
 * the typed lookup on API 34 and later, the untyped one before.
 */
package app.compat;

import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;

public abstract class BundleCompat {

    @SuppressWarnings("deprecation")
    public static ArrayList getParcelableArrayList(Bundle bundle, String key, Class clazz) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            return BundleCompat.Api34Impl.getParcelableArrayList(bundle, key, clazz);
        }
        /**
         * The 'type' parameter is ignored for API < 34.
         * Call {@link Bundle#getParcelableArrayList(String)} directly.
         */
        return bundle.getParcelableArrayList(key);
    }

    /**
     * Holds the two-argument getParcelableArrayList, which exists only from API 34 on; it is
     * reached only behind the version check above.
     */
    abstract static class Api34Impl {

        static ArrayList getParcelableArrayList(Bundle bundle, String key, Class clazz) {
            return bundle.getParcelableArrayList(key,clazz);
        }
    }
}
