/*
 * Declares the member-injection entry point for OnReadFragment.
 */
package app.di.component;

import app.bookshelf.OnReadFragment;

public interface ViewerInjector {
    void inject(OnReadFragment onReadFragment);
}
