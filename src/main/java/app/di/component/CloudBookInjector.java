package app.di.component;

import app.bookshelf.CloudBookFragment;

/**
 * Fills a CloudBookFragment's fields from the graph.
 */
public interface CloudBookInjector {
    void inject(CloudBookFragment cloudBookFragment);
}
