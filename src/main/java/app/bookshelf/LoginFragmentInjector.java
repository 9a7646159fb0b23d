/*
 * Static setters that fill the BookListManager, Gson, ErrorLogger and SharedPreferenceHelper
 * fields of an existing LoginFragment. Each call writes one field, so the calls can run in any
 * order.
 */
package app.bookshelf;

import logging.ErrorLogger;
import com.google.gson.Gson;
import com.beldedex.neatreader.core.datautils.BookListManager;
import com.beldedex.neatreader.r2.fragments.LoginFragment;
import com.beldedex.neatreader.utils.SharedPreferenceHelper;

/**
 * Field injector for {@link LoginFragment}.
 */
public abstract class LoginFragmentInjector {
  public static void injectDataSource(LoginFragment instance, BookListManager dataUtils) {
    instance.dataHelper = dataUtils;
  }

  public static void injectGson(LoginFragment instance, Gson gson) {
    instance.gson = gson;
  }

  /**
   * Despite its name, this sets the ErrorLogger field reportManager and involves no view model.
   */
  public static void injectViewModel(LoginFragment instance, ErrorLogger reportManager) {
      instance.reportManager = reportManager;
  }

  public static void injectPreferences(LoginFragment instance,
      SharedPreferenceHelper sharedPreferenceHelper) {
    instance.spHelper = sharedPreferenceHelper;
  }
}
