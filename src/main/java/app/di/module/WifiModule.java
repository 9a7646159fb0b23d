package app.di.module;

import android.app.Activity;

/**
 * The Wi-Fi transfer activity's module.
 */
public class WifiModule extends LibraryModule {
    public WifiModule(Activity activity) {
        super(activity);
    }
}
