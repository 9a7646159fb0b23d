/*
 * Static setters that hand a CloudBookFragment its seven dependencies, writing one field per call:
 * account actions, book list manager, reader facade, cloud book adapter, Gson, error logger and
 * preferences. None depends on another, so the calls may run in any order after the fragment is
 * built.
 */
package app.bookshelf;

import app.account.AccountActions;
import app.category.CloudBookAdapter;
import logging.ErrorLogger;
import com.google.gson.Gson;
import com.beldedex.neatreader.core.datautils.BookListManager;
import com.beldedex.neatreader.core.datautils.BookReaderFacade;
import com.beldedex.neatreader.utils.SharedPreferenceHelper;

/**
 * Field injector for {@link CloudBookFragment}.
 */
public abstract class ReaderFragmentInjector {

  /**
   * The AccountActions argument is stored in the field named eventBus.
   */
  public static void injectRepository(CloudBookFragment instance, AccountActions eventBus) {
    instance.eventBus = eventBus;
  }

  public static void injectDataSource(CloudBookFragment instance, BookListManager dataUtils) {
    instance.bookLibManager = dataUtils;
  }

  /**
   * The BookReaderFacade goes to cloudBookStore.
   */
  public static void injectDataCache(CloudBookFragment instance, BookReaderFacade dataUtils) {
    instance.cloudBookStore = dataUtils;
  }

  public static void injectService(CloudBookFragment instance, CloudBookAdapter dataService) {
    instance.cloudListAdapter = dataService;
  }

  public static void injectGson(CloudBookFragment instance, Gson gson) {
    instance.gson = gson;
  }

  public static void injectViewModel(CloudBookFragment instance, ErrorLogger reportManager) {
      instance.reportManager = reportManager;
  }

  public static void injectPreferences(CloudBookFragment instance,
      SharedPreferenceHelper sharedPreferenceHelper) {
    instance.spHelper = sharedPreferenceHelper;
  }
}
