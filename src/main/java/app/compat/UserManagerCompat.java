/*
 * Tells whether the current user is unlocked, asking UserManager from API 24 on and answering true
 * on earlier versions.
 */
package app.compat;

import android.content.Context;
import android.os.Build;
import android.os.UserManager;

public abstract class UserManagerCompat {

    public static boolean isUserUnlocked(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Api24Impl.isUserUnlocked(context);
        }
        return true;
    }

    /**
     * Nested so that the API 24 call sits behind the version check.
     */
    abstract static class Api24Impl {

        static boolean isUserUnlocked(Context context) {
            return context.getSystemService(UserManager.class).isUserUnlocked();
        }
    }
}
