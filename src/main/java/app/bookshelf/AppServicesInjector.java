/*
 * Static setters that place a BookListManager, Gson, SharedPreferenceHelper and BookProgressSync
 * into fields of an OnReadFragment. Each call writes one field of a fragment that must already be
 * built, so the calls may run in any order and a repeat call overwrites the earlier value.
 */
package app.bookshelf;

import com.google.gson.Gson;
import com.beldedex.neatreader.core.datautils.BookListManager;
import com.beldedex.neatreader.core.datautils.BookProgressSync;
import com.beldedex.neatreader.utils.SharedPreferenceHelper;

/**
 * Field injector for {@link OnReadFragment}.
 */
public abstract class AppServicesInjector {
  public static void injectDataSource(OnReadFragment instance, BookListManager dataUtils) {
      instance.bookLibManager = dataUtils;
  }

  public static void injectGson(OnReadFragment instance, Gson gson) {
    instance.gson = gson;
  }

  public static void injectPreferences(OnReadFragment instance,
      SharedPreferenceHelper sharedPreferenceHelper) {
    instance.sharedPreferenceHelper = sharedPreferenceHelper;
  }

  public static void injectDataStore(OnReadFragment instance, BookProgressSync dataUtils) {
      instance.dataUtils = dataUtils;
  }
}
