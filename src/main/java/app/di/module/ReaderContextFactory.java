/*
 * Supplies the Context that ContextModule.provideContext returns, calling the module again on each
 * get; a null result throws NullPointerException with the message shown.
 */
package app.di.module;

import android.content.Context;

import dagger.internal.Preconditions;

import inject.Supplier;

public final class ReaderContextFactory implements Supplier<Context> {
    private final ContextModule module;

    public ReaderContextFactory(ContextModule module) {
        this.module = module;
    }

    public static ReaderContextFactory create(ContextModule module) {
        return new ReaderContextFactory(module);
    }

    @Override
    public Context get() {
        return Preconditions.checkNotNull(module.provideContext(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
