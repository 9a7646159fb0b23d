/*
 * Static setters that each store one dependency straight into one of BookReaderActivity's fields
 * by reference, so the activity shares the caller's instance. A null argument is stored as is, and
 * a second call overwrites the earlier value.
 */
package reader;

import app.account.AccountActions;
import app.dialog.SelectionMenu;
import com.beldedex.neatreader.core.datautils.BookListManager;
import com.beldedex.neatreader.core.datautils.BookProgressSync;
import com.beldedex.neatreader.core.datautils.BookReaderFacade;
import com.beldedex.neatreader.r2.navigator.reader.BookReaderActivity;
import com.beldedex.neatreader.utils.SharedPreferenceHelper;
import com.google.gson.Gson;
import logging.ErrorLogger;

/**
 * Sets BookReaderActivity's injected fields. WebkitWebView reads the error logger as analytics.
 */
public abstract class BookReaderMembersInjector {
    public static void injectGson(BookReaderActivity instance, Gson gson) {
        instance.gson = gson;
    }

    public static void injectReaderFacade(BookReaderActivity instance, BookReaderFacade bookReaderFacade) {
        instance.bookReaderFacade = bookReaderFacade;
    }

    public static void injectBookListManager(BookReaderActivity instance, BookListManager bookListManager) {
        instance.bookListManager = bookListManager;
    }

    public static void injectPreferences(BookReaderActivity instance, SharedPreferenceHelper spHelper) {
        instance.spHelper = spHelper;
    }

    public static void injectSelectionMenu(BookReaderActivity instance, SelectionMenu selectionMenu) {
        instance.selectionMenu = selectionMenu;
    }

    public static void injectProgressSync(BookReaderActivity instance, BookProgressSync bookProgressSync) {
        instance.bookProgressSync = bookProgressSync;
    }

    /**
     * The ErrorLogger lands in the field named analytics.
     */
    public static void injectErrorLogger(BookReaderActivity instance, ErrorLogger analytics) {
        instance.analytics = analytics;
    }

    public static void injectAccountActions(BookReaderActivity instance, AccountActions accountActions) {
        instance.accountActions = accountActions;
    }
}
