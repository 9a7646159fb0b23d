/*
 * A static method builds a BookDownloader by passing the given BookDownloadService to
 * ServiceModule, throwing NullPointerException instead of returning null.
 */
package app.di.module;

import dagger.internal.Preconditions;

import app.download.BookDownloadService;
import app.download.BookDownloader;

import inject.Supplier;

public abstract class RetrofitModule implements Supplier<BookDownloader> {
    public static BookDownloader provideRetrofit(ServiceModule module, BookDownloadService callFactory) {
        return Preconditions.checkNotNull(module.provideBookDownloader(callFactory), "Cannot return null from a non-@Nullable @Provides method");
    }
}
