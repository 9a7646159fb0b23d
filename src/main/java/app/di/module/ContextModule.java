package app.di.module;

import android.content.Context;
import app.category.NoteAdapter;

/**
 * Binds a context and the note list adapter built on it.
 */
public class ContextModule {
    private final Context context;

    public ContextModule(Context context) {
        this.context = context;
    }

    public Context provideContext() {
        return context;
    }

    public NoteAdapter provideNoteAdapter(Context context) {
        return new NoteAdapter(context);
    }
}
