/*
 * Static setters for a BookMenuFragment: one stores a BookReaderFacade in bookReaderManager, the
 * other a TocAdapter in menuListAdapter.
 */
package app.bookshelf;

import app.category.TocAdapter;
import com.beldedex.neatreader.core.datautils.BookReaderFacade;

/**
 * Field injector for {@link BookMenuFragment}.
 */
public abstract class ReaderInjector {
  public static void injectDataCache(BookMenuFragment instance, BookReaderFacade dataUtils) {
    instance.bookReaderManager = dataUtils;
  }

  public static void injectService(BookMenuFragment instance, TocAdapter dataService) {
    instance.menuListAdapter = dataService;
  }
}
