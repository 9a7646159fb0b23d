/*
 * Static setters for a BookShelfFragment, each writing one of its six dependency fields: book
 * list, reader facade, Gson, error logger, preferences and progress sync. No setter reads another
 * field, so a caller may apply them in any order once the fragment exists.
 */
package app.bookshelf;

import logging.ErrorLogger;
import com.google.gson.Gson;
import com.beldedex.neatreader.core.datautils.BookListManager;
import com.beldedex.neatreader.core.datautils.BookProgressSync;
import com.beldedex.neatreader.core.datautils.BookReaderFacade;
import com.beldedex.neatreader.utils.SharedPreferenceHelper;

public abstract class MainFragmentInjector {

  public static void injectDataSource(BookShelfFragment instance, BookListManager dataUtils) {
    instance.bookLibManager = dataUtils;
  }

  public static void injectDataCache(BookShelfFragment instance, BookReaderFacade dataUtils) {
    instance.bookReaderFacade = dataUtils;
  }

  public static void injectGson(BookShelfFragment instance, Gson gson) {
    instance.gson = gson;
  }

  /**
   * Stores an ErrorLogger, not a view model, in reportManager.
   */
  public static void injectViewModel(BookShelfFragment instance, ErrorLogger reportManager) {
      instance.reportManager = reportManager;
  }

  public static void injectPreferences(BookShelfFragment instance,
      SharedPreferenceHelper sharedPreferenceHelper) {
    instance.spHelper = sharedPreferenceHelper;
  }

  /**
   * The BookProgressSync goes to the bookProgressSync field.
   */
  public static void injectDataStore(BookShelfFragment instance, BookProgressSync dataUtils) {
      instance.bookProgressSync = dataUtils;
  }
}
