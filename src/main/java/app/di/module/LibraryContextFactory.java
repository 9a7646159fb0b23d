/*
 * Supplies the Context that LibraryModule.provideContext returns, asking the module again on every
 * get; a null result throws NullPointerException with the message shown rather than reaching the
 * caller.
 */
package app.di.module;

import android.content.Context;

import dagger.internal.Preconditions;

import inject.Supplier;

public final class LibraryContextFactory implements Supplier<Context> {
    private final LibraryModule module;

    public LibraryContextFactory(LibraryModule module) {
        this.module = module;
    }

    public static LibraryContextFactory create(LibraryModule module) {
        return new LibraryContextFactory(module);
    }

    @Override
    public Context get() {
        return Preconditions.checkNotNull(module.provideContext(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
