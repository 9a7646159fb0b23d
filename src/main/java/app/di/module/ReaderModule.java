/*
 * Adds a book importer to the context and selection menu inherited from NetworkModule, so one
 * reader context feeds all three.
 */
package app.di.module;

import android.content.Context;
import app.bookimport.BookImporter;
import com.beldedex.neatreader.core.datautils.BookListManager;
import com.beldedex.neatreader.utils.SharedPreferenceHelper;
import logging.ErrorLogger;

/**
 * The reader activity's module: its context, the selection menu and a book importer.
 */
public class ReaderModule extends NetworkModule {
    public ReaderModule(Context context) {
        super(context);
    }

    /**
     * The importer gets the context through its parameter, not from the stored field.
     */
    public BookImporter provideBookImporter(Context context, BookListManager bookListManager,
            SharedPreferenceHelper preferenceHelper, ErrorLogger errorLogger) {
        return new BookImporter(context, bookListManager, preferenceHelper, errorLogger);
    }
}
