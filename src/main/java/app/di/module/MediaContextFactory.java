package app.di.module;

import android.content.Context;

import dagger.internal.Preconditions;

import inject.Supplier;

/**
 * Each get asks CloudBookModule again, with no caching. A null context throws NullPointerException
 * rather than being returned.
 */
public final class MediaContextFactory implements Supplier<Context> {
    private final CloudBookModule module;

    public MediaContextFactory(CloudBookModule module) {
        this.module = module;
    }

    public static MediaContextFactory create(CloudBookModule module) {
        return new MediaContextFactory(module);
    }

    @Override
    public Context get() {
        return Preconditions.checkNotNull(module.provideContext(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
