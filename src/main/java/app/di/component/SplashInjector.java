/*
 * Declares the member-injection entry point for SplashActivity.
 */
package app.di.component;

import com.beldedex.neatreader.r2.ui.SplashActivity;

public interface SplashInjector {
    void inject(SplashActivity splashActivity);
}
