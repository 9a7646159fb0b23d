/*
 * Supplies the SharedPreferences that AppModule.provideSharedPreferences returns, calling the
 * module again on each get; a null result throws NullPointerException with the message shown
 * rather than being returned.
 */
package app.di.module;

import android.content.SharedPreferences;

import dagger.internal.Preconditions;

import inject.Supplier;

public final class SharedPreferencesFactory implements Supplier<SharedPreferences> {
    private final AppModule module;

    public SharedPreferencesFactory(AppModule module) {
        this.module = module;
    }

    public static SharedPreferencesFactory create(AppModule module) {
        return new SharedPreferencesFactory(module);
    }

    @Override
    public SharedPreferences get() {
        return Preconditions.checkNotNull(module.provideSharedPreferences(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
