/*
 * Supplies an Android Context taken from ApplicationModule.provideContext on every get, keeping no
 * copy in this class; a null from the module makes Dagger's Preconditions.checkNotNull throw a
 * NullPointerException with the message shown.
 */
package app.di.module;

import android.content.Context;

import dagger.internal.Preconditions;

import inject.Supplier;

public final class ApplicationContextFactory implements Supplier<Context> {
    private final ApplicationModule module;

    public ApplicationContextFactory(ApplicationModule module) {
        this.module = module;
    }

    public static ApplicationContextFactory create(ApplicationModule module) {
        return new ApplicationContextFactory(module);
    }

    @Override
    public Context get() {
        return Preconditions.checkNotNull(module.provideContext(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
