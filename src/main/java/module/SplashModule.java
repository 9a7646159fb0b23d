package module;

import android.app.Activity;
import app.di.module.CacheModule;

/**
 * The splash screen's module: its activity as the context of the book importer.
 */
public class SplashModule extends CacheModule {
    public SplashModule(Activity activity) {
        super(activity);
    }
}
