/*
 * Injects the two membership payment fragments from a MembershipModule and a parent AppComponent.
 * initialize() keeps the parent and chains two memoized suppliers, the second taking the first, so
 * at most one PaymentManager object is created per component and given to both fragments. The
 * intro fragment also receives preferences, Gson and the error logger from the parent, while the
 * payment fragment receives preferences and Gson. The Builder requires both the module and the
 * parent before build().
 */
package app.di.component;

import app.di.module.MembershipModule;
import app.di.module.ThemeContextFactory;
import app.di.module.ThemeManagerFactory;
import app.membership.MembershipIntroInjector;
import app.membership.MembershipPaymentInjector;
import com.beldedex.neatreader.r2.fragments.payment.MembershipIntroFragment;
import com.beldedex.neatreader.r2.fragments.payment.MembershipPaymentFragment;
import com.beldedex.neatreader.utils.PaymentManager;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import inject.Supplier;

public final class MembershipComponent implements MembershipInjector {

    private AppComponent appComponent;

    private MembershipComponent(Builder builder) {
        initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    private Supplier introPresenterProvider;
    private Supplier billingProvider;

    /**
     * Here the parent is stored first, but nothing below reads this.appComponent, so only the
     * supplier order matters: introPresenterProvider must exist before it is passed to
     * ThemeManagerFactory.create.
     */
    private void initialize(final Builder builder) {
        this.appComponent = builder.getAppComponent(builder);
        this.introPresenterProvider = DoubleCheck.provider(ThemeContextFactory.create(builder.getModule(builder)))::get;
        this.billingProvider = DoubleCheck.provider(ThemeManagerFactory.create(builder.getModule(builder), introPresenterProvider))::get;
    }

    @Override
    public void injectIntro(MembershipIntroFragment fragment) {
        injectIntroFields(fragment);
    }

    private MembershipIntroFragment injectIntroFields(MembershipIntroFragment instance) {
        MembershipIntroInjector.injectPreferences(instance, Preconditions.checkNotNull(appComponent.preferenceHelper(), "Cannot return null from a non-@Nullable component method"));
        MembershipIntroInjector.injectGson(instance, Preconditions.checkNotNull(appComponent.gson(), "Cannot return null from a non-@Nullable component method"));
        // billingProvider's object is cast to PaymentManager; since DoubleCheck caches it, the
        // same object reaches this fragment and the payment fragment below.
        MembershipIntroInjector.injectPaymentManager(instance, (PaymentManager) billingProvider.get());
        MembershipIntroInjector.injectErrorLogger(instance, Preconditions.checkNotNull(appComponent.errorLogger(), "Cannot return null from a non-@Nullable component method"));
        return instance;
    }

    @Override
    public void injectPayment(MembershipPaymentFragment fragment) {
        injectPaymentFields(fragment);
    }

    /**
     * Receives no error logger, unlike the intro fragment.
     */
    private MembershipPaymentFragment injectPaymentFields(MembershipPaymentFragment instance) {
        MembershipPaymentInjector.injectPreferences(instance, Preconditions.checkNotNull(appComponent.preferenceHelper(), "Cannot return null from a non-@Nullable component method"));
        MembershipPaymentInjector.injectGson(instance, Preconditions.checkNotNull(appComponent.gson(), "Cannot return null from a non-@Nullable component method"));
        MembershipPaymentInjector.injectPaymentManager(instance, (PaymentManager) billingProvider.get());
        return instance;
    }

    public static final class Builder {
        private MembershipModule module;

        static AppComponent getAppComponent(Builder builder) {
            return builder.appComponent;
        }

        static MembershipModule getModule(Builder builder) {
            return builder.module;
        }

        private AppComponent appComponent;

        private Builder() {
        }

        /**
         * Unlike the other builders here, returns the concrete MembershipComponent instead of only
         * its interface; the module is checked before the parent.
         */
        public MembershipComponent build() {
            if (module == null) {
                throw new IllegalStateException(MembershipModule.class.getCanonicalName() + " must be set");
            }
            if (appComponent == null) {
                throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
            }
            return new MembershipComponent(this);
        }

        public Builder setModule(MembershipModule module) {
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        public Builder setAppComponent(AppComponent appComponent) {
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        /**
         * Aliases for setAppComponent and setModule, with the same null checks; repeated calls
         * overwrite the earlier value.
         */
        public Builder baseComponent(AppComponent appComponent) { return setAppComponent(appComponent); }
        public Builder membershipModule(MembershipModule module) { return setModule(module); }
    }
}
