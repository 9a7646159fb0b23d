/*
 * Builds a BookImporter from SearchModule using a Context, a BookListManager, a
 * SharedPreferenceHelper and an ErrorLogger, each taken from its own supplier. The constructor and
 * create just store the suppliers, and get reads all four again on every call, with no caching
 * here.
 */
package app.di.module;

import android.content.Context;

import com.beldedex.neatreader.core.datautils.BookListManager;
import com.beldedex.neatreader.utils.SharedPreferenceHelper;

import app.bookimport.BookImporter;

import dagger.internal.Preconditions;

import inject.Supplier;

import logging.ErrorLogger;

public final class SearchRepositoryFactory implements Supplier<BookImporter> {
    private final SearchModule module;

    private final Supplier<Context> contextProvider;

    /**
     * Supplies the BookListManager passed as provideBookImporter's second argument.
     */
    private final Supplier<BookListManager> dataSourceProvider;

    private final Supplier<SharedPreferenceHelper> preferenceHelperProvider;

    /**
     * Supplies the ErrorLogger passed last to the module.
     */
    private final Supplier<ErrorLogger> dbProvider;

    public SearchRepositoryFactory(SearchModule module, Supplier<Context> contextProvider,
                                   Supplier<BookListManager> dataSourceProvider,
                                   Supplier<SharedPreferenceHelper> preferenceHelperProvider,
                                   Supplier<ErrorLogger> dbProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.dataSourceProvider = dataSourceProvider;
        this.preferenceHelperProvider = preferenceHelperProvider;
        this.dbProvider = dbProvider;
    }

    public static SearchRepositoryFactory create(SearchModule module,
                                                 Supplier<Context> contextProvider, Supplier<BookListManager> dataSourceProvider,
                                                 Supplier<SharedPreferenceHelper> preferenceHelperProvider,
                                                 Supplier<ErrorLogger> dbProvider) {
        return new SearchRepositoryFactory(module, contextProvider, dataSourceProvider, preferenceHelperProvider, dbProvider);
    }

    @Override
    public BookImporter get() {
        // The arguments are evaluated left to right, so the suppliers run in declaration order and
        // an exception in one stops the rest. A null importer throws NullPointerException with the
        // message shown.
        return Preconditions.checkNotNull(module.provideBookImporter(contextProvider.get(), dataSourceProvider.get(), preferenceHelperProvider.get(), dbProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
