/*
 * Supplies the Context that ReaderModule.provideContext returns, calling the module again on every
 * get; a null result throws NullPointerException with the message shown rather than being
 * returned.
 */
package app.di.module;

import android.content.Context;

import dagger.internal.Preconditions;

import inject.Supplier;

public final class DownloadContextFactory implements Supplier<Context> {
    private final ReaderModule module;

    public DownloadContextFactory(ReaderModule module) {
        this.module = module;
    }

    public static DownloadContextFactory create(ReaderModule module) {
        return new DownloadContextFactory(module);
    }

    @Override
    public Context get() {
        return Preconditions.checkNotNull(module.provideContext(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
