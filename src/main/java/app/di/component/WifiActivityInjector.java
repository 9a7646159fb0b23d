/*
 * Declares the member-injection entry point for WifiActivity, implemented by
 * WifiActivityComponent.
 */
package app.di.component;

import com.beldedex.neatreader.r2.ui.WifiActivity;

public interface WifiActivityInjector {
    void inject(WifiActivity wifiActivity);
}
