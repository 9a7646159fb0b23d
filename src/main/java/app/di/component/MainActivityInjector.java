/*
 * Declares the member-injection entry point for MainActivity.
 */
package app.di.component;

import com.beldedex.neatreader.r2.ui.MainActivity;

public interface MainActivityInjector {
    void inject(MainActivity mainActivity);
}
