/*
 * Builds a NoteAdapter from ContextModule, giving it a Context read from the injected supplier on
 * each get; this class keeps no adapter between calls.
 */
package app.di.module;

import android.content.Context;

import app.category.NoteAdapter;

import dagger.internal.Preconditions;

import inject.Supplier;

public final class StorageFactory implements Supplier<NoteAdapter> {
    private final ContextModule module;

    private final Supplier<Context> contextProvider;

    public StorageFactory(ContextModule module, Supplier<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    public static StorageFactory create(ContextModule module,
                                        Supplier<Context> contextProvider) {
        return new StorageFactory(module, contextProvider);
    }

    @Override
    public NoteAdapter get() {
        // The context supplier runs before the module, and a null adapter throws
        // NullPointerException with the message shown.
        return Preconditions.checkNotNull(module.provideNoteAdapter(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
