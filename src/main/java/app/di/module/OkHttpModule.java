/*
 * A static method asks ServiceModule for its OkHttpClient and throws NullPointerException instead
 * of returning null; it needs no instance.
 */
package app.di.module;

import dagger.internal.Preconditions;

import inject.Supplier;

public abstract class OkHttpModule implements Supplier<okhttp3.OkHttpClient> {
    public static okhttp3.OkHttpClient provideOkHttpClient(ServiceModule module) {
        return Preconditions.checkNotNull(module.provideHttpClient(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
