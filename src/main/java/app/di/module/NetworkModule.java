package app.di.module;

import android.content.Context;
import app.dialog.SelectionMenu;

/**
 * Binds the reader's context and the text selection menu built on it (ReaderModule extends it).
 */
public class NetworkModule {
    private final Context context;

    public NetworkModule(Context context) {
        this.context = context;
    }

    public Context provideContext() {
        return context;
    }

    public SelectionMenu provideSelectionMenu(Context context) {
        return new SelectionMenu(context);
    }
}
