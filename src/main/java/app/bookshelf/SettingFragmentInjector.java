/*
 * Static setters that fill the BookListManager, Gson and SharedPreferenceHelper fields of an
 * existing SettingFragment. Each call writes one field, and they need no set order.
 */
package app.bookshelf;

import com.google.gson.Gson;
import com.beldedex.neatreader.core.datautils.BookListManager;
import com.beldedex.neatreader.r2.fragments.SettingFragment;
import com.beldedex.neatreader.utils.SharedPreferenceHelper;

/**
 * Field injector for {@link SettingFragment}.
 */
public abstract class SettingFragmentInjector {
  /**
   * The BookListManager lands in the field named dataUtils.
   */
  public static void injectDataSource(SettingFragment instance, BookListManager dataUtils) {
    instance.dataUtils = dataUtils;
  }

  public static void injectGson(SettingFragment instance, Gson gson) {
    instance.gson = gson;
  }

  public static void injectPreferences(SettingFragment instance,
      SharedPreferenceHelper sharedPreferenceHelper) {
    instance.spHelper = sharedPreferenceHelper;
  }
}
