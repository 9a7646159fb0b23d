/*
 * Supplies the Context that CacheModule.provideContext returns, asking the module again on each
 * get; a null result throws a NullPointerException carrying the message shown instead of being
 * returned.
 */
package app.di.module;

import android.content.Context;

import dagger.internal.Preconditions;

import inject.Supplier;

public final class CacheContextFactory implements Supplier<Context> {
    private final CacheModule module;

    public CacheContextFactory(CacheModule module) {
        this.module = module;
    }

    public static CacheContextFactory create(CacheModule module) {
        return new CacheContextFactory(module);
    }

    @Override
    public Context get() {
        return Preconditions.checkNotNull(module.provideContext(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
