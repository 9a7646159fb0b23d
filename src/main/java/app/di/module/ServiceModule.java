package app.di.module;

import android.content.Context;
import app.download.BookDownloadService;
import app.download.BookDownloader;
import com.google.gson.Gson;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import config.AppVersionProvider;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The book download chain: an HTTP client, the Retrofit download service on it and the downloader
 * on that. The service takes each book's full URL (@Url), so the base URL only has to be valid.
 * Without a context (the services build it so) only the download chain may be used.
 */
public class ServiceModule extends ApplicationModule {

    public ServiceModule() {
        this(null);
    }

    public ServiceModule(Context context) {
        super(context);
    }

    public OkHttpClient provideHttpClient() {
        return new OkHttpClient();
    }

    public BookDownloadService provideBookDownloadService(OkHttpClient client) {
        return new Retrofit.Builder()
                .baseUrl(AppVersionProvider.getBaseUrl())
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .build()
                .create(BookDownloadService.class);
    }

    public BookDownloader provideBookDownloader(BookDownloadService service) {
        return new BookDownloader(service);
    }
}
