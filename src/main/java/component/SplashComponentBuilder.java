/*
 * Wires SplashActivity's dependencies by hand. The Builder takes an AppComponent and a
 * SplashModule, build() rejects either being absent, and inject() copies five AppComponent
 * singletons into the activity before adding the importer. The importer's supplier, created in the
 * constructor, builds its object from the SplashModule's context and three AppComponent getters
 * and keeps it for later calls.
 */
package component;

import android.content.Context;
import app.bookimport.BookImporter;
import app.di.component.AppComponent;
import app.di.component.SplashInjector;
import app.di.module.CacheContextFactory;
import app.di.module.ReaderCacheFactory;
import com.beldedex.neatreader.r2.ui.SplashActivity;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import inject.Supplier;
import module.SplashModule;

/**
 * Injects SplashActivity. The book importer is one instance per component, built on the
 * SplashModule's activity and the AppComponent's singletons; every other field comes straight from
 * the AppComponent.
 */
public final class SplashComponentBuilder implements SplashInjector {

    /**
     * Used as the NullPointerException text when an AppComponent getter hands back null.
     */
    private static final String NULL_MESSAGE = "Cannot return null from a non-@Nullable component method";

    private final AppComponent appComponent;

    private final Supplier<BookImporter> importerProvider;

    private SplashComponentBuilder(Builder builder) {
        final AppComponent app = builder.appComponent;
        this.appComponent = app;
        // The context supplier comes from the same SplashModule the importer factory receives.
        Supplier<Context> contextProvider = CacheContextFactory.create(builder.module);
        // Unscoped: each get() asks the AppComponent again, as the other components do.
        this.importerProvider = DoubleCheck.provider(ReaderCacheFactory.create(builder.module, contextProvider,
                () -> Preconditions.checkNotNull(app.getDataStore(), NULL_MESSAGE),
                () -> Preconditions.checkNotNull(app.getPreferences(), NULL_MESSAGE),
                () -> Preconditions.checkNotNull(app.getApiClient(), NULL_MESSAGE)))::get;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void inject(SplashActivity instance) {
        // Each field is checked for null on every inject. A null from the AppComponent throws
        // before the later fields are set, leaving the activity partly injected.
        instance.spHelper = Preconditions.checkNotNull(appComponent.getPreferences(), NULL_MESSAGE);
        instance.reportManager = Preconditions.checkNotNull(appComponent.getApiClient(), NULL_MESSAGE);
        instance.bookLibManager = Preconditions.checkNotNull(appComponent.getDataStore(), NULL_MESSAGE);
        instance.syncManager = Preconditions.checkNotNull(appComponent.getDatabase(), NULL_MESSAGE);
        instance.bookDataHelper = Preconditions.checkNotNull(appComponent.getSyncManager(), NULL_MESSAGE);
        // The same importer is returned for every inject on this component, because DoubleCheck
        // keeps the first one it creates.
        instance.bookRepository = importerProvider.get();
    }

    public static final class Builder {
        private AppComponent appComponent;

        private SplashModule module;

        private Builder() {
        }

        /**
         * Rejects null at once with NullPointerException; the IllegalStateException in build()
         * covers only a setter never called.
         */
        public Builder baseComponent(AppComponent appComponent) {
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        public Builder splashModule(SplashModule module) {
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        /**
         * Both the module and the AppComponent must be set, or IllegalStateException is thrown.
         */
        public SplashInjector build() {
            // The module is checked before the AppComponent, so when both are missing the message
            // names SplashModule.
            if (module == null) {
                throw new IllegalStateException(SplashModule.class.getCanonicalName() + " must be set");
            }
            if (appComponent == null) {
                throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
            }
            return new SplashComponentBuilder(this);
        }
    }
}
