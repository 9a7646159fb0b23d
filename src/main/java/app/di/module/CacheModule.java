/*
 * Keeps one context and hands it out both as the bound Context and as the first argument of every
 * BookImporter it builds; the importer's other collaborators arrive as parameters.
 */
package app.di.module;

import android.content.Context;
import app.bookimport.BookImporter;
import com.beldedex.neatreader.core.datautils.BookListManager;
import com.beldedex.neatreader.utils.SharedPreferenceHelper;
import logging.ErrorLogger;

/**
 * Binds the splash screen's context and the book importer built on it (SplashModule extends it).
 */
public class CacheModule {
    private final Context context;

    public CacheModule(Context context) {
        this.context = context;
    }

    public Context provideContext() {
        return context;
    }

    /**
     * Each call builds a new importer; any sharing of one instance depends on how the caller
     * scopes it.
     */
    public BookImporter provideBookImporter(Context context, BookListManager bookListManager,
            SharedPreferenceHelper preferenceHelper, ErrorLogger errorLogger) {
        return new BookImporter(context, bookListManager, preferenceHelper, errorLogger);
    }
}
