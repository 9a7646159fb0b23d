/*
 * Two static setters that store an ErrorLogger and a SharedPreferenceHelper in fields of an
 * existing SignUpFragment.
 */
package app.bookshelf;

import logging.ErrorLogger;
import com.beldedex.neatreader.r2.fragments.SignUpFragment;
import com.beldedex.neatreader.utils.SharedPreferenceHelper;

/**
 * Field injector for {@link SignUpFragment}.
 */
public abstract class SignUpFragmentInjector {

  /**
   * Despite the method name, the argument is an ErrorLogger kept in reportManager.
   */
  public static void injectViewModel(SignUpFragment instance, ErrorLogger reportManager) {
      instance.reportManager = reportManager;
  }

  public static void injectPreferences(SignUpFragment instance,
      SharedPreferenceHelper sharedPreferenceHelper) {
    instance.spHelper = sharedPreferenceHelper;
  }
}
