package app.di.module;

import android.content.Context;
import app.category.TocAdapter;

/**
 * Binds a screen's context and the table-of-contents adapter built on it.
 */
public class ApplicationModule {
    private final Context context;

    public ApplicationModule(Context context) {
        this.context = context;
    }

    public Context provideContext() {
        return context;
    }

    public TocAdapter provideTocAdapter(Context context) {
        return new TocAdapter(context);
    }
}
