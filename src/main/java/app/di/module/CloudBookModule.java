package app.di.module;

import android.content.Context;
import app.category.CloudBookAdapter;
import com.beldedex.neatreader.core.datautils.BookListManager;

/**
 * Binds a context and the cloud book list adapter built on it.
 */
public class CloudBookModule {
    private final Context context;

    public CloudBookModule(Context context) {
        this.context = context;
    }

    public Context provideContext() {
        return context;
    }

    public CloudBookAdapter provideCloudBookAdapter(Context context, BookListManager bookListManager) {
        return new CloudBookAdapter(context, bookListManager);
    }
}
