package app.di.component;

import app.bookshelf.CloudBookFragment;

/**
 * Fills a CloudBookFragment's fields from the graph.
 */
public interface AppComponent3 {
    void inject(CloudBookFragment cloudBookFragment);
}
