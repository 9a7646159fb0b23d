package app.di.component;

import app.bookshelf.BookmarkFragment;

/**
 * Fills a BookmarkFragment's fields from the graph.
 */
public interface BookmarkInjector {
    void inject(BookmarkFragment bookmarkFragment);
}
