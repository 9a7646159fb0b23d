/*
 * Static setters that give a BookmarkFragment its BookReaderFacade, BookmarkAdapter and
 * SharedPreferenceHelper. Each call writes one field of a fragment that must already be
 * constructed.
 */
package app.bookshelf;

import app.category.BookmarkAdapter;
import com.beldedex.neatreader.core.datautils.BookReaderFacade;
import com.beldedex.neatreader.utils.SharedPreferenceHelper;

/**
 * Field injector for {@link BookmarkFragment}.
 */
public abstract class PlayerInjector {
  public static void injectDataCache(BookmarkFragment instance, BookReaderFacade dataUtils) {
    instance.bookReaderManager = dataUtils;
  }

  /**
   * The BookmarkAdapter goes into the mAdapter field.
   */
  public static void injectService(BookmarkFragment instance, BookmarkAdapter dataService) {
      instance.mAdapter = dataService;
  }

  public static void injectPreferences(BookmarkFragment instance,
      SharedPreferenceHelper sharedPreferenceHelper) {
    instance.sharedPreferenceHelper = sharedPreferenceHelper;
  }
}
