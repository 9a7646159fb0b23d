package app.di.module;

import android.content.Context;
import app.category.BookmarkAdapter;

/**
 * Binds a context and the bookmark list adapter built on it (SettingsModule extends it).
 */
public class DatabaseModule {
    private final Context context;

    public DatabaseModule(Context context) {
        this.context = context;
    }

    public BookmarkAdapter provideBookmarkAdapter() {
        return new BookmarkAdapter(context);
    }
}
