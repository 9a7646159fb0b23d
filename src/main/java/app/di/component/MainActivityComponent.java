/*
 * Injects a MainActivity from an ActivityModule and a parent AppComponent. initialize() builds a
 * memoized supplier from the module and wraps three parent accessors in small Supplier classes. It
 * feeds all four into SearchRepositoryFactory.create, whose result is memoized too. injectMembers
 * then casts that result to BookImporter and sets it together with six parent objects and a
 * freshly built AccountActions; the Builder must receive both the module and the parent before
 * build().
 */
package app.di.component;

import app.account.AccountActions;
import app.bookimport.BookImporter;
import app.di.module.ActivityModule;
import app.di.module.SearchContextFactory;
import app.di.module.SearchRepositoryFactory;
import logging.ErrorLogger;
import com.beldedex.neatreader.core.datautils.BookListManager;
import com.beldedex.neatreader.r2.ui.MainActivity;
import com.beldedex.neatreader.r2.ui.MainActivityMembersInjector;
import com.beldedex.neatreader.utils.SharedPreferenceHelper;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import inject.Supplier;

public final class MainActivityComponent implements MainActivityInjector {

    private AppComponent appComponent;

    private MainActivityComponent(Builder builder) {
        initialize(builder);
    }

    /**
     * Builds a new AccountActions per call from two parent objects; nothing caches it, so each
     * MainActivity injection gets its own.
     */
    private AccountActions repositoryFactory() {
        return new AccountActions(Preconditions.checkNotNull(appComponent.bookListManager(), "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(appComponent.preferenceHelper(), "Cannot return null from a non-@Nullable component method"));
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Untyped suppliers wrapped by DoubleCheck: the first feeds the second, and the second yields
     * the object injected as BookImporter.
     */
    private Supplier loaderProvider;
    private PrefsProvider prefsProvider;
    private RepoProvider repoProvider;
    private ClientProvider clientProvider;
    private Supplier presenterProvider;

    /**
     * All four inputs of SearchRepositoryFactory.create must be assigned before that call, or it
     * would receive null. The three wrapper suppliers read the parent from the builder directly,
     * so assigning this.appComponent last does not affect them.
     */
    private void initialize(final Builder builder) {
        this.loaderProvider = DoubleCheck.provider(SearchContextFactory.create(builder.getModule(builder)))::get;
        this.repoProvider = new RepoProvider(builder.getAppComponent(builder));
        this.prefsProvider = new PrefsProvider(builder.getAppComponent(builder));
        this.clientProvider = new ClientProvider(builder.getAppComponent(builder));
        this.presenterProvider = DoubleCheck.provider(SearchRepositoryFactory.create(builder.getModule(builder), loaderProvider, repoProvider, prefsProvider, clientProvider))::get;
        this.appComponent = builder.getAppComponent(builder);
    }

    @Override
    public void inject(MainActivity instance) {
        injectMembers(instance);
    }

    /**
     * presenterProvider is memoized, so repeated inject calls on one component pass the same
     * BookImporter. The remaining members are looked up from the parent on every call, and a null
     * from any of them throws before the later members are set.
     */
    private MainActivity injectMembers(MainActivity instance) {
        MainActivityMembersInjector.injectBookImporter(instance, (BookImporter) presenterProvider.get());
        MainActivityMembersInjector.injectAppConfig(instance, Preconditions.checkNotNull(appComponent.bookReaderFacade(), "Cannot return null from a non-@Nullable component method"));
        MainActivityMembersInjector.injectSessionManager(instance, Preconditions.checkNotNull(appComponent.bookListManager(), "Cannot return null from a non-@Nullable component method"));
        MainActivityMembersInjector.injectPreferenceHelper(instance, Preconditions.checkNotNull(appComponent.preferenceHelper(), "Cannot return null from a non-@Nullable component method"));
        MainActivityMembersInjector.injectConnectionStatus(instance, Preconditions.checkNotNull(appComponent.bookProgressSync(), "Cannot return null from a non-@Nullable component method"));
        MainActivityMembersInjector.injectGson(instance, Preconditions.checkNotNull(appComponent.gson(), "Cannot return null from a non-@Nullable component method"));
        MainActivityMembersInjector.injectAnalytics(instance, Preconditions.checkNotNull(appComponent.errorLogger(), "Cannot return null from a non-@Nullable component method"));
        MainActivityMembersInjector.injectAccountActions(instance, repositoryFactory());
        return instance;
    }

    public static final class Builder {
        private ActivityModule module;

        private Builder() {
        }

        static AppComponent getAppComponent(Builder builder) {
            return builder.appComponent;
        }

        static ActivityModule getModule(Builder builder) {
            return builder.module;
        }

        private AppComponent appComponent;

        /**
         * Both the module and the parent are required; build throws IllegalStateException naming
         * the missing class, checking the module first.
         */
        public MainActivityInjector build() {
            if (module == null) {
                throw new IllegalStateException(ActivityModule.class.getCanonicalName() + " must be set");
            }
            if (appComponent == null) {
                throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
            }
            return new MainActivityComponent(this);
        }

        public Builder setModule(ActivityModule module) {
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        public Builder setAppComponent(AppComponent appComponent) {
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }
    }

    // Exposes the app component's preference helper as a provider.
    private static class PrefsProvider implements Supplier<SharedPreferenceHelper> {
        /**
         * Keeps the parent component rather than the helper itself, so each get asks the parent
         * again.
         */
        PrefsProvider(AppComponent appComponent) {
            this.appComponent = appComponent;
        }

        @Override
        public SharedPreferenceHelper get() {
            // A null from the parent fails here with NullPointerException rather than reaching the
            // consumer.
            return Preconditions.checkNotNull(appComponent.preferenceHelper(), "Cannot return null from a non-@Nullable component method");
        }

        private final AppComponent appComponent;
    }

    // Exposes the app component's error logger as a provider.
    private static class ClientProvider implements Supplier<ErrorLogger> {
        /**
         * Same pattern as PrefsProvider: stores the parent and queries errorLogger on every get,
         * never caching the result.
         */
        ClientProvider(AppComponent appComponent) {
            this.appComponent = appComponent;
        }

        @Override
        public ErrorLogger get() {
            return Preconditions.checkNotNull(appComponent.errorLogger(), "Cannot return null from a non-@Nullable component method");
        }

        private final AppComponent appComponent;
    }

    // Exposes the app component's book list manager as a provider.
    private static class RepoProvider implements Supplier<BookListManager> {
        /**
         * Same pattern again, querying bookListManager from the parent on every get.
         */
        RepoProvider(AppComponent appComponent) {
            this.appComponent = appComponent;
        }

        @Override
        public BookListManager get() {
            return Preconditions.checkNotNull(appComponent.bookListManager(), "Cannot return null from a non-@Nullable component method");
        }

        private final AppComponent appComponent;
    }
}
