/*
 * Supplies the Context that SearchModule.provideContext returns, asking the module again on each
 * get; a null result throws NullPointerException with the message shown.
 */
package app.di.module;

import android.content.Context;

import dagger.internal.Preconditions;

import inject.Supplier;

public final class SearchContextFactory implements Supplier<Context> {
    private final SearchModule module;

    public SearchContextFactory(SearchModule module) {
        this.module = module;
    }

    public static SearchContextFactory create(SearchModule module) {
        return new SearchContextFactory(module);
    }

    @Override
    public Context get() {
        return Preconditions.checkNotNull(module.provideContext(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
