/*
 * Builds a BookProgressSync from AppModule on each get, feeding it the ErrorLogger from the
 * injected supplier; a null result throws NullPointerException rather than reaching the caller.
 */
package app.di.module;

import com.beldedex.neatreader.core.datautils.BookProgressSync;

import dagger.internal.Preconditions;

import inject.Supplier;

import logging.ErrorLogger;

public final class DataUtilsFactory implements Supplier<BookProgressSync> {
    private final AppModule module;

    /**
     * Supplies the ErrorLogger passed to provideBookProgressSync; it is read on each get, not in
     * the constructor.
     */
    private final Supplier<ErrorLogger> dbProvider;

    public DataUtilsFactory(AppModule module, Supplier<ErrorLogger> dbProvider) {
        this.module = module;
        this.dbProvider = dbProvider;
    }

    public static DataUtilsFactory create(AppModule module,
                                          Supplier<ErrorLogger> dbProvider) {
        return new DataUtilsFactory(module, dbProvider);
    }

    @Override
    public BookProgressSync get() {
        return Preconditions.checkNotNull(module.provideBookProgressSync(dbProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
