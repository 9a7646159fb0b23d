/*
 * Builds a TocAdapter from ApplicationModule, passing a Context read from the injected supplier on
 * each get; nothing is kept between calls here.
 */
package app.di.module;

import android.content.Context;

import app.category.TocAdapter;

import dagger.internal.Preconditions;

import inject.Supplier;

public final class DatabaseFactory implements Supplier<TocAdapter> {
    private final ApplicationModule module;

    private final Supplier<Context> contextProvider;

    public DatabaseFactory(ApplicationModule module, Supplier<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    public static DatabaseFactory create(ApplicationModule module,
                                         Supplier<Context> contextProvider) {
        return new DatabaseFactory(module, contextProvider);
    }

    @Override
    public TocAdapter get() {
        // The supplier runs first, then the module; a null adapter throws NullPointerException
        // with the message shown.
        return Preconditions.checkNotNull(module.provideTocAdapter(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
