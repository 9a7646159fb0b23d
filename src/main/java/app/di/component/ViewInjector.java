/*
 * Declares the member-injection entry point for BookMenuFragment.
 */
package app.di.component;

import app.bookshelf.BookMenuFragment;

public interface ViewInjector {
    void inject(BookMenuFragment bookMenu);
}
