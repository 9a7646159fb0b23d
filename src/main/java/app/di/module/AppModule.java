package app.di.module;

import android.content.Context;
import android.content.SharedPreferences;
import com.beldedex.neatreader.core.datautils.BookProgressSync;
import com.beldedex.neatreader.utils.SharedPreferenceHelper;
import com.google.gson.Gson;
import logging.ErrorLogger;

/**
 * The application-wide bindings. DaggerAppComponent memoizes each of them, so the app has one of each.
 */
public class AppModule {
    /** The preferences file the settings live in; DeviceUtils reads the app language from it too. */
    static final String PREFS_NAME = "UserProfile";

    private final Context context;

    public AppModule(Context context) {
        this.context = context;
    }

    public Context provideContext() {
        return context;
    }

    public ErrorLogger provideErrorLogger(Context context) {
        return new ErrorLogger(context);
    }

    public BookProgressSync provideBookProgressSync(ErrorLogger errorLogger) {
        return new BookProgressSync(errorLogger);
    }

    public SharedPreferences provideSharedPreferences() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public Gson provideGson() {
        return new Gson();
    }

    public SharedPreferenceHelper provideSharedPreferenceHelper(SharedPreferences preferences, Gson gson) {
        return new SharedPreferenceHelper(preferences, gson);
    }
}
