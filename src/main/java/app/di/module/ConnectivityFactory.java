/*
 * Builds a SelectionMenu from NetworkModule, giving it a Context pulled from the injected context
 * supplier each time get runs; this class caches neither the context nor the menu.
 */
package app.di.module;

import android.content.Context;

import dagger.internal.Preconditions;

import app.dialog.SelectionMenu;

import inject.Supplier;

public final class ConnectivityFactory implements Supplier<SelectionMenu> {
    private final NetworkModule module;

    private final Supplier<Context> contextProvider;

    public ConnectivityFactory(NetworkModule module, Supplier<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    public static ConnectivityFactory create(NetworkModule module,
                                             Supplier<Context> contextProvider) {
        return new ConnectivityFactory(module, contextProvider);
    }

    @Override
    public SelectionMenu get() {
        // The context supplier is asked before the module, so a failure there stops the call
        // early, and a null menu throws NullPointerException with the message shown.
        return Preconditions.checkNotNull(module.provideSelectionMenu(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
