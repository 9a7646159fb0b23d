/*
 * Wires OnlineTransferActivity's dependencies by hand. The Builder collects an AppComponent, an
 * ActivityModule and optionally a ServiceModule, build() checks them, and inject() then fills four
 * activity fields. The preference helper and error reporter come straight from the AppComponent on
 * every inject. The importer is created lazily through a memoized supplier whose inputs are the
 * activity context and three AppComponent getters.
 */
package component;

import android.content.Context;
import app.bookimport.BookImporter;
import app.di.component.AppComponent;
import app.di.component.OnlineTransferInjector;
import app.di.module.ActivityModule;
import app.di.module.CallFactoryModule;
import app.di.module.OkHttpModule;
import app.di.module.RetrofitModule;
import app.di.module.SearchContextFactory;
import app.di.module.SearchRepositoryFactory;
import app.di.module.ServiceModule;
import app.download.BookDownloader;
import com.beldedex.neatreader.r2.ui.OnlineTransferActivity;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import inject.Supplier;

/**
 * Injects OnlineTransferActivity. The book importer is one instance per component, built on the
 * ActivityModule's activity; the downloader chain (HTTP client, download service, downloader) is
 * built anew from the ServiceModule on each injection, as BookLoadComponent does.
 */
public final class DaggerOnlineTransferInjector implements OnlineTransferInjector {

    /**
     * Text of the NullPointerException that Preconditions.checkNotNull throws when an AppComponent
     * getter returns null.
     */
    private static final String NULL_MESSAGE = "Cannot return null from a non-@Nullable component method";

    private final AppComponent appComponent;

    private final ServiceModule serviceModule;

    private final Supplier<BookImporter> importerProvider;

    private DaggerOnlineTransferInjector(Builder builder) {
        final AppComponent app = builder.appComponent;
        this.appComponent = app;
        this.serviceModule = builder.serviceModule;
        Supplier<Context> contextProvider = SearchContextFactory.create(builder.activityModule);
        // The lambdas defer the AppComponent getters until the importer factory asks for them.
        // DoubleCheck then keeps the first importer, so later get() calls on this component return
        // that same object.
        this.importerProvider = DoubleCheck.provider(SearchRepositoryFactory.create(builder.activityModule, contextProvider,
                () -> Preconditions.checkNotNull(app.getDataStore(), NULL_MESSAGE),
                () -> Preconditions.checkNotNull(app.getPreferences(), NULL_MESSAGE),
                () -> Preconditions.checkNotNull(app.getApiClient(), NULL_MESSAGE)))::get;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Builds innermost first: the OkHttp client feeds the call factory, which feeds
     * provideRetrofit. The result is not stored, so every call yields a new downloader.
     */
    private BookDownloader bookDownloader() {
        return RetrofitModule.provideRetrofit(serviceModule,
                CallFactoryModule.provideCallFactory(serviceModule, OkHttpModule.provideOkHttpClient(serviceModule)));
    }

    @Override
    public void inject(OnlineTransferActivity instance) {
        instance.fileLoadManager = bookDownloader();
        instance.sharedPreferenceHelper = Preconditions.checkNotNull(appComponent.getPreferences(), NULL_MESSAGE);
        instance.reportManager = Preconditions.checkNotNull(appComponent.getApiClient(), NULL_MESSAGE);
        // The importer is shared across repeated inject calls on this component, unlike
        // fileLoadManager above.
        instance.bookRepository = importerProvider.get();
    }

    public static final class Builder {
        private AppComponent appComponent;

        private ActivityModule activityModule;

        private ServiceModule serviceModule;

        private Builder() {
        }

        /**
         * checkNotNull throws NullPointerException here on a null argument, so the null checks in
         * build() only catch setters that were never called.
         */
        public Builder baseComponent(AppComponent appComponent) {
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        public Builder activityModule(ActivityModule module) {
            this.activityModule = Preconditions.checkNotNull(module);
            return this;
        }

        public Builder serviceModule(ServiceModule module) {
            this.serviceModule = Preconditions.checkNotNull(module);
            return this;
        }

        /**
         * The ActivityModule and the AppComponent are required; a missing ServiceModule is
         * replaced by a new default, which needs no context.
         */
        public OnlineTransferInjector build() {
            // ActivityModule is checked first, so with both required parts missing the exception
            // names ActivityModule.
            if (activityModule == null) {
                throw new IllegalStateException(ActivityModule.class.getCanonicalName() + " must be set");
            }
            if (serviceModule == null) {
                serviceModule = new ServiceModule();
            }
            if (appComponent == null) {
                throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
            }
            return new DaggerOnlineTransferInjector(this);
        }
    }
}
