/*
 * Builds a SharedPreferenceHelper from AppModule, combining a SharedPreferences and a Gson, each
 * taken from its own supplier. Both suppliers are stored untouched by the constructor and create,
 * and both are read again on every get.
 */
package app.di.module;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.beldedex.neatreader.utils.SharedPreferenceHelper;

import dagger.internal.Preconditions;

import inject.Supplier;

public final class PreferenceHelperFactory implements Supplier<SharedPreferenceHelper> {
    private final AppModule module;

    private final Supplier<SharedPreferences> preferencesProvider;

    private final Supplier<Gson> gsonProvider;

    public PreferenceHelperFactory(AppModule module, Supplier<SharedPreferences> preferencesProvider,
                                   Supplier<Gson> gsonProvider) {
        this.module = module;
        this.preferencesProvider = preferencesProvider;
        this.gsonProvider = gsonProvider;
    }

    public static PreferenceHelperFactory create(AppModule module,
                                                 Supplier<SharedPreferences> preferencesProvider, Supplier<Gson> gsonProvider) {
        return new PreferenceHelperFactory(module, preferencesProvider, gsonProvider);
    }

    @Override
    public SharedPreferenceHelper get() {
        // Arguments are evaluated left to right, so SharedPreferences is fetched before Gson; a
        // null helper throws NullPointerException with the message shown.
        return Preconditions.checkNotNull(module.provideSharedPreferenceHelper(preferencesProvider.get(), gsonProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
