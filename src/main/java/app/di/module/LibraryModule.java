/*
 * Keeps one context for both objects it builds: the Wi-Fi book adapter, which starts from an empty
 * list, and the importer, whose other collaborators arrive as parameters.
 */
package app.di.module;

import android.content.Context;
import app.category.WifiBookAdapter;
import app.bookimport.BookImporter;
import com.beldedex.neatreader.core.datautils.BookListManager;
import com.beldedex.neatreader.utils.SharedPreferenceHelper;
import logging.ErrorLogger;
import java.util.ArrayList;

/**
 * Binds the Wi-Fi transfer screen's context, its book list adapter and the book importer.
 */
public class LibraryModule {
    private final Context context;

    public LibraryModule(Context context) {
        this.context = context;
    }

    public Context provideContext() {
        return context;
    }

    /**
     * Each call gives a new adapter backed by its own new empty ArrayList, so no list is shared
     * between adapters.
     */
    public WifiBookAdapter provideWifiBookAdapter(Context context) {
        return new WifiBookAdapter(context, new ArrayList<>());
    }

    /**
     * This is the same construction as CacheModule's, repeated here because LibraryModule does not
     * extend it.
     */
    public BookImporter provideBookImporter(Context context, BookListManager bookListManager,
            SharedPreferenceHelper preferenceHelper, ErrorLogger errorLogger) {
        return new BookImporter(context, bookListManager, preferenceHelper, errorLogger);
    }
}
