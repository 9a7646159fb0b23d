package app.di.module;

import android.content.Context;

/**
 * The bookmark screen's module: the bookmark adapter on the screen's context.
 */
public class SettingsModule extends DatabaseModule {
    public SettingsModule(Context context) {
        super(context);
    }
}
