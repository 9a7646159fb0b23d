package app.di.component;

import com.beldedex.neatreader.core.datautils.BookListManager;
import com.beldedex.neatreader.core.datautils.BookProgressSync;
import com.beldedex.neatreader.core.datautils.BookReaderFacade;
import com.beldedex.neatreader.r2.main.NeatApplication;
import com.beldedex.neatreader.utils.SharedPreferenceHelper;
import com.google.gson.Gson;
import logging.ErrorLogger;

/**
 * The application-wide graph: the singletons every screen component takes from it, and the
 * injection of the application itself.
 */
public interface AppComponent {
    void inject(NeatApplication application);

    BookProgressSync getDatabase();

    ErrorLogger getApiClient();

    Gson getGson();

    SharedPreferenceHelper getPreferences();

    BookListManager getDataStore();

    BookReaderFacade getSyncManager();

    // The names some components use for the same singletons.
    default BookListManager bookListManager() { return getDataStore(); }
    default SharedPreferenceHelper preferenceHelper() { return getPreferences(); }
    default BookReaderFacade bookReaderFacade() { return getSyncManager(); }
    default BookProgressSync bookProgressSync() { return getDatabase(); }
    default Gson gson() { return getGson(); }
    default ErrorLogger errorLogger() { return getApiClient(); }
}
