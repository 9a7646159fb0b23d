/*
 * Builds a WifiBookAdapter from LibraryModule, giving it a Context read from the injected supplier
 * on every get; no adapter or context is kept here between calls.
 */
package app.di.module;

import android.content.Context;

import app.category.WifiBookAdapter;

import dagger.internal.Preconditions;

import inject.Supplier;

public final class MediaStoreFactory implements Supplier<WifiBookAdapter> {
    private final LibraryModule module;

    private final Supplier<Context> contextProvider;

    public MediaStoreFactory(LibraryModule module, Supplier<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    public static MediaStoreFactory create(LibraryModule module,
                                           Supplier<Context> contextProvider) {
        return new MediaStoreFactory(module, contextProvider);
    }

    @Override
    public WifiBookAdapter get() {
        // The context supplier runs before the module, and a null adapter throws
        // NullPointerException with the message shown rather than being returned.
        return Preconditions.checkNotNull(module.provideWifiBookAdapter(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
