package app.di.module;

import android.app.Activity;

/**
 * The module of an activity that imports books (MainActivity, OnlineTransferActivity).
 */
public class ActivityModule extends SearchModule {
    public ActivityModule(Activity activity) {
        super(activity);
    }
}
