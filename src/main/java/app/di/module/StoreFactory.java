/*
 * The constructor and create only store the module and the two suppliers, so neither supplier is
 * read until get. The module's result goes through Dagger's Preconditions.checkNotNull, which
 * throws a NullPointerException carrying the message shown instead of letting a null adapter reach
 * the caller.
 */
package app.di.module;

import android.content.Context;

import com.beldedex.neatreader.core.datautils.BookListManager;

import app.category.CloudBookAdapter;

import dagger.internal.Preconditions;

import inject.Supplier;

/**
 * Builds a CloudBookAdapter from CloudBookModule on each get. The context is fetched before the
 * BookListManager, and nothing is cached.
 */
public final class StoreFactory implements Supplier<CloudBookAdapter> {
    private final CloudBookModule module;

    private final Supplier<Context> contextProvider;

    /**
     * Supplies the BookListManager passed as provideCloudBookAdapter's second argument.
     */
    private final Supplier<BookListManager> dataSourceProvider;

    public StoreFactory(CloudBookModule module, Supplier<Context> contextProvider,
                        Supplier<BookListManager> dataSourceProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.dataSourceProvider = dataSourceProvider;
    }

    public static StoreFactory create(CloudBookModule module,
                                      Supplier<Context> contextProvider, Supplier<BookListManager> dataSourceProvider) {
        return new StoreFactory(module, contextProvider, dataSourceProvider);
    }

    @Override
    public CloudBookAdapter get() {
        return Preconditions.checkNotNull(module.provideCloudBookAdapter(contextProvider.get(), dataSourceProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
