/*
 * Supplies the Context that ThemeModule.provideContext returns, asking the module again on each
 * get; a null result throws NullPointerException with the message shown.
 */
package app.di.module;

import android.content.Context;

import dagger.internal.Preconditions;

import inject.Supplier;

public final class ThemeContextFactory implements Supplier<Context> {
    private final ThemeModule module;

    public ThemeContextFactory(ThemeModule module) {
        this.module = module;
    }

    public static ThemeContextFactory create(ThemeModule module) {
        return new ThemeContextFactory(module);
    }

    @Override
    public Context get() {
        return Preconditions.checkNotNull(module.provideContext(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
