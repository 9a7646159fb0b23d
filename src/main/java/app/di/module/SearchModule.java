package app.di.module;

import android.content.Context;

/**
 * Binds an activity's context and the book importer built on it (ActivityModule extends it).
 */
public class SearchModule extends CacheModule {

    public SearchModule(Context context) {
        super(context);
    }
}
