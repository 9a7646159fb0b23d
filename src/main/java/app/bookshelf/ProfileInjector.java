/*
 * Two static setters that store an AccountActions in accountManager and a SharedPreferenceHelper
 * in spHelper of an existing ProfileFragment; neither reads or checks its argument.
 */
package app.bookshelf;

import app.account.AccountActions;
import com.beldedex.neatreader.utils.SharedPreferenceHelper;

/**
 * Field injector for {@link ProfileFragment}.
 */
public abstract class ProfileInjector {

  public static void injectRepository(ProfileFragment instance, AccountActions accountManager) {
    instance.accountManager = accountManager;
  }

  public static void injectPreferences(ProfileFragment instance,
      SharedPreferenceHelper sharedPreferenceHelper) {
    instance.spHelper = sharedPreferenceHelper;
  }
}
