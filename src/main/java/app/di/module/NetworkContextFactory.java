/*
 * Supplies the Context that NetworkModule.provideContext returns, asking the module again on each
 * get; a null result throws NullPointerException with the message shown rather than being
 * returned.
 */
package app.di.module;

import android.content.Context;

import dagger.internal.Preconditions;

import inject.Supplier;

public final class NetworkContextFactory implements Supplier<Context> {
    private final NetworkModule module;

    public NetworkContextFactory(NetworkModule module) {
        this.module = module;
    }

    public static NetworkContextFactory create(NetworkModule module) {
        return new NetworkContextFactory(module);
    }

    @Override
    public Context get() {
        return Preconditions.checkNotNull(module.provideContext(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
