/*
 * One static setter that writes a SharedPreferenceHelper into the spHelper field of an
 * InfoFragment, which must already exist.
 */
package app.bookshelf;

import com.beldedex.neatreader.r2.fragments.InfoFragment;
import com.beldedex.neatreader.utils.SharedPreferenceHelper;

/**
 * Field injector for {@link InfoFragment}.
 */
public abstract class InfoFragmentInjector {
  public static void injectPreferences(InfoFragment instance, SharedPreferenceHelper spHelper) {
      instance.spHelper = spHelper;
  }
}
