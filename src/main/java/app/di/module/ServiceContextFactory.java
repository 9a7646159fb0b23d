/*
 * Supplies the Context that AppModule.provideContext returns, asking the module again on every
 * get; a null result throws NullPointerException with the message shown.
 */
package app.di.module;

import android.content.Context;

import dagger.internal.Preconditions;

import inject.Supplier;

public final class ServiceContextFactory implements Supplier<Context> {
    private final AppModule module;

    public ServiceContextFactory(AppModule module) {
        this.module = module;
    }

    public static ServiceContextFactory create(AppModule module) {
        return new ServiceContextFactory(module);
    }

    @Override
    public Context get() {
        return Preconditions.checkNotNull(module.provideContext(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
