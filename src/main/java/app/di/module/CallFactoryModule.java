/*
 * Builds a BookDownloadService by passing the given OkHttpClient to ServiceModule, through a
 * static method that needs no instance; a null result throws NullPointerException instead of being
 * returned.
 */
package app.di.module;

import dagger.internal.Preconditions;

import app.download.BookDownloadService;

import inject.Supplier;

public abstract class CallFactoryModule implements Supplier<BookDownloadService> {
    public static BookDownloadService provideCallFactory(ServiceModule module, okhttp3.OkHttpClient okhttp) {
        return Preconditions.checkNotNull(module.provideBookDownloadService(okhttp), "Cannot return null from a non-@Nullable @Provides method");
    }
}
