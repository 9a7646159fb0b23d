package app.di.component;

import app.bookshelf.AppServicesInjector;
import app.bookshelf.OnReadFragment;
import dagger.internal.Preconditions;

/**
 * Injects OnReadFragment. It holds no providers: each field is read from the AppComponent at
 * injection time.
 */
public final class FragmentComponentBuilder implements ViewerInjector {

    private static final String NULL_MESSAGE = "Cannot return null from a non-@Nullable component method";

    private final AppComponent appComponent;

    private FragmentComponentBuilder(Builder builder) {
        this.appComponent = builder.appComponent;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void inject(OnReadFragment instance) {
        AppServicesInjector.injectDataSource(instance, Preconditions.checkNotNull(appComponent.getDataStore(), NULL_MESSAGE));
        AppServicesInjector.injectGson(instance, Preconditions.checkNotNull(appComponent.getGson(), NULL_MESSAGE));
        AppServicesInjector.injectPreferences(instance, Preconditions.checkNotNull(appComponent.getPreferences(), NULL_MESSAGE));
        AppServicesInjector.injectDataStore(instance, Preconditions.checkNotNull(appComponent.getDatabase(), NULL_MESSAGE));
    }

    public static final class Builder {
        private AppComponent appComponent;

        private Builder() {
        }

        public Builder baseComponent(AppComponent appComponent) {
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        /**
         * Without an AppComponent, build() throws IllegalStateException.
         */
        public ViewerInjector build() {
            if (appComponent == null) {
                throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
            }
            return new FragmentComponentBuilder(this);
        }
    }
}
