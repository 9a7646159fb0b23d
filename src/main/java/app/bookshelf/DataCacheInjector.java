/*
 * A single static setter that gives an existing SearchFragment its BookReaderFacade by writing its
 * bookReaderManager field.
 */
package app.bookshelf;

import com.beldedex.neatreader.core.datautils.BookReaderFacade;

public abstract class DataCacheInjector {

    public static void injectDataCache(SearchFragment fragment, BookReaderFacade manager) {
        fragment.bookReaderManager = manager;
    }

}
