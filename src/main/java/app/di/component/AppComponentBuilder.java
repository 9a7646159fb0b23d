package app.di.component;

import app.account.AccountActions;
import com.beldedex.neatreader.r2.ui.AccountActivity;
import com.beldedex.neatreader.r2.ui.AccountActivityInjector;
import com.beldedex.neatreader.r2.ui.CategoryManageActivity;
import com.beldedex.neatreader.r2.ui.GuideActivity;
import com.beldedex.neatreader.r2.ui.IntroActivity;
import dagger.internal.Preconditions;

/**
 * Injects Guide, Intro, Account and CategoryManage. It owns nothing: every field is read from the
 * AppComponent at injection time, and CategoryManage gets a new AccountActions on each injection.
 */
public final class AppComponentBuilder implements ActivityComponent {

    private static final String NULL_MESSAGE = "Cannot return null from a non-@Nullable component method";

    private final AppComponent appComponent;

    private AppComponentBuilder(Builder builder) {
        this.appComponent = builder.appComponent;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void inject(GuideActivity instance) {
        instance.spHelper = Preconditions.checkNotNull(appComponent.getPreferences(), NULL_MESSAGE);
    }

    @Override
    public void inject(IntroActivity instance) {
        instance.spHelper = Preconditions.checkNotNull(appComponent.getPreferences(), NULL_MESSAGE);
    }

    @Override
    public void inject(AccountActivity instance) {
        AccountActivityInjector.injectPreferenceHelper(instance, Preconditions.checkNotNull(appComponent.getPreferences(), NULL_MESSAGE));
        AccountActivityInjector.injectGson(instance, Preconditions.checkNotNull(appComponent.getGson(), NULL_MESSAGE));
        AccountActivityInjector.injectSessionManager(instance, Preconditions.checkNotNull(appComponent.getDataStore(), NULL_MESSAGE));
        AccountActivityInjector.injectAnalytics(instance, Preconditions.checkNotNull(appComponent.getApiClient(), NULL_MESSAGE));
    }

    @Override
    public void inject(CategoryManageActivity instance) {
        instance.spHelper = Preconditions.checkNotNull(appComponent.getPreferences(), NULL_MESSAGE);
        instance.gson = Preconditions.checkNotNull(appComponent.getGson(), NULL_MESSAGE);
        instance.bookProgressSync = Preconditions.checkNotNull(appComponent.getDatabase(), NULL_MESSAGE);
        instance.bookListManager = Preconditions.checkNotNull(appComponent.getDataStore(), NULL_MESSAGE);
        instance.accountManager = new AccountActions(instance.bookListManager, instance.spHelper);
    }

    public static final class Builder {
        private AppComponent appComponent;

        private Builder() {
        }

        public Builder appComponent(AppComponent appComponent) {
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        public Builder baseComponent(AppComponent appComponent) { return appComponent(appComponent); }

        /**
         * Without an AppComponent, build() throws IllegalStateException.
         */
        public ActivityComponent build() {
            if (appComponent == null) {
                throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
            }
            return new AppComponentBuilder(this);
        }
    }
}
