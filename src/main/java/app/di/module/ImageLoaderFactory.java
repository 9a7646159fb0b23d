/*
 * Builds an ErrorLogger from AppModule, handing it a Context read from the injected supplier on
 * each get, and keeps no instance of its own.
 */
package app.di.module;

import android.content.Context;

import dagger.internal.Preconditions;

import inject.Supplier;

import logging.ErrorLogger;

public final class ImageLoaderFactory implements Supplier<ErrorLogger> {
    private final AppModule module;

    private final Supplier<Context> contextProvider;

    public ImageLoaderFactory(AppModule module, Supplier<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    public static ImageLoaderFactory create(AppModule module,
                                            Supplier<Context> contextProvider) {
        return new ImageLoaderFactory(module, contextProvider);
    }

    @Override
    public ErrorLogger get() {
        // The context is fetched before the module runs; a null logger throws NullPointerException
        // with the message shown.
        return Preconditions.checkNotNull(module.provideErrorLogger(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
