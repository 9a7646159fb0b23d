/*
 * Supplies the Gson that AppModule.provideGson returns, asking the module again on each get; a
 * null throws NullPointerException with the message shown.
 */
package app.di.module;

import com.google.gson.Gson;

import dagger.internal.Preconditions;

import inject.Supplier;

public final class GsonFactory implements Supplier<Gson> {
    private final AppModule module;

    public GsonFactory(AppModule module) {
        this.module = module;
    }

    public static GsonFactory create(AppModule module) {
        return new GsonFactory(module);
    }

    @Override
    public Gson get() {
        return Preconditions.checkNotNull(module.provideGson(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
