/*
 * Asks DatabaseModule for a BookmarkAdapter on each get, with no inputs and no caching here; a
 * null from the module throws NullPointerException rather than being returned to the caller.
 */
package app.di.module;

import app.category.BookmarkAdapter;

import dagger.internal.Preconditions;

import inject.Supplier;

public final class DatabaseHelperFactory implements Supplier<BookmarkAdapter> {
    private final DatabaseModule module;

    public DatabaseHelperFactory(DatabaseModule module) {
        this.module = module;
    }

    public static DatabaseHelperFactory create(DatabaseModule module) {
        return new DatabaseHelperFactory(module);
    }

    @Override
    public BookmarkAdapter get() {
        return Preconditions.checkNotNull(module.provideBookmarkAdapter(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
