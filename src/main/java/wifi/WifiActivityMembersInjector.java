package wifi;

import app.bookimport.BookImporter;
import app.category.WifiBookAdapter;
import com.beldedex.neatreader.r2.ui.WifiActivity;
import logging.ErrorLogger;

/**
 * Sets WifiActivity's injected fields.
 */
public abstract class WifiActivityMembersInjector {
    public static void injectAdapter(WifiActivity instance, WifiBookAdapter mAdapter) {
        instance.mAdapter = mAdapter;
    }

    public static void injectImporter(WifiActivity instance, BookImporter bookRepository) {
        instance.bookRepository = bookRepository;
    }

    public static void injectErrorLogger(WifiActivity instance, ErrorLogger reportManager) {
        instance.reportManager = reportManager;
    }
}
