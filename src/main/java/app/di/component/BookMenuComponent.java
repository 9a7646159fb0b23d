/*
 * Builds and injects the dependencies of a BookMenuFragment from a ServiceModule and a parent
 * AppComponent. The Builder must receive both before build(), which hands them to initialize().
 * There two memoized suppliers are chained, the second built on the first, and the parent
 * component is kept for later lookups. inject() then fills the fragment with the cached object of
 * the second supplier and with the parent's bookReaderFacade.
 */
package app.di.component;

import app.bookshelf.BookMenuFragment;
import app.bookshelf.ReaderInjector;
import app.category.TocAdapter;
import app.di.module.ApplicationContextFactory;
import app.di.module.DatabaseFactory;
import app.di.module.ServiceModule;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import inject.Supplier;

public final class BookMenuComponent implements ViewInjector {

    private AppComponent appComponent;

    private BookMenuComponent(Builder builder) {
        initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    private Supplier loaderProvider;
    private Supplier presenterProvider;

    /**
     * Order matters: loaderProvider is passed into DatabaseFactory.create, so it must be assigned
     * first or null would be handed in. DoubleCheck makes each supplier compute once and return
     * that same object afterwards, so every fragment injected by one component shares it.
     */
    private void initialize(final Builder builder) {
        this.loaderProvider = DoubleCheck.provider(ApplicationContextFactory.create(builder.getModule(builder)))::get;
        this.presenterProvider = DoubleCheck.provider(DatabaseFactory.create(builder.getModule(builder), loaderProvider))::get;
        this.appComponent = builder.getAppComponent(builder);
    }

    @Override
    public void inject(BookMenuFragment instance) {
        injectViewMembers(instance);
    }

    private BookMenuFragment injectViewMembers(BookMenuFragment instance) {
        ReaderInjector.injectService(instance, (TocAdapter) presenterProvider.get());
        ReaderInjector.injectDataCache(instance, Preconditions.checkNotNull(appComponent.bookReaderFacade(), "Cannot return null from a non-@Nullable component method"));
        return instance;
    }

    public static final class Builder {
        private ServiceModule module;

        private Builder() {
        }

        static AppComponent getAppComponent(Builder builder) {
            return builder.appComponent;
        }

        static ServiceModule getModule(Builder builder) {
            return builder.module;
        }

        private AppComponent appComponent;

        /**
         * setModule and setAppComponent already reject null, so these checks fire only when a
         * setter was never called.
         */
        public ViewInjector build() {
            if (module == null) {
                throw new IllegalStateException(ServiceModule.class.getCanonicalName() + " must be set");
            }
            if (appComponent == null) {
                throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
            }
            return new BookMenuComponent(this);
        }

        public Builder setModule(ServiceModule module) {
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        public Builder setAppComponent(AppComponent appComponent) {
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }
    }
}
