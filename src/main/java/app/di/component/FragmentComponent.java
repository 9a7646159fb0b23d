/*
 * Injects several fragment types using only objects taken from a parent AppComponent; unlike the
 * other components here it holds no module and no cached suppliers. Each public inject method
 * forwards to a private helper, which pushes the needed parent objects into the fragment through
 * that fragment's static injector class and returns the same instance. Every lookup goes through
 * the parent at injection time and is checked for null, so a parent method returning null fails
 * with a NullPointerException carrying the shown message. The Builder must be given the parent
 * component before build().
 */
package app.di.component;

import app.account.AccountActions;
import app.bookshelf.BookShelfFragment;
import app.bookshelf.CacheInjector;
import app.bookshelf.DataCacheInjector;
import app.bookshelf.InfoFragmentInjector;
import app.bookshelf.LoginFragmentInjector;
import app.bookshelf.MainFragmentInjector;
import app.bookshelf.NoteEditFragment;
import app.bookshelf.ProfileFragment;
import app.bookshelf.ProfileInjector;
import app.bookshelf.SearchFragment;
import app.bookshelf.SettingFragmentInjector;
import app.bookshelf.SignUpFragmentInjector;
import com.beldedex.neatreader.r2.fragments.InfoFragment;
import com.beldedex.neatreader.r2.fragments.LoginFragment;
import com.beldedex.neatreader.r2.fragments.SettingFragment;
import com.beldedex.neatreader.r2.fragments.SignUpFragment;
import dagger.internal.Preconditions;

public final class FragmentComponent implements UiInjector {

    /**
     * The only state, set once in initialize and read by every injection method; it must be
     * non-null before any inject call, which build() guarantees.
     */
    private AppComponent appComponent;

    private FragmentComponent(Builder builder) {
        initialize(builder);
    }

    /**
     * Creates a new AccountActions on each call from the parent's book list manager and preference
     * helper; nothing is cached, so two ProfileFragment injections receive two distinct
     * AccountActions objects.
     */
    private AccountActions repositoryFactory() {
        return new AccountActions(Preconditions.checkNotNull(appComponent.bookListManager(), "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(appComponent.preferenceHelper(), "Cannot return null from a non-@Nullable component method"));
    }

    public static Builder builder() {
        return new Builder();
    }

    private void initialize(final Builder builder) {
        this.appComponent = builder.getAppComponent(builder);
    }

    @Override
    public void injectSearch(SearchFragment fragment) {
        injectReader(fragment);
    }

    /**
     * Like the other private helpers, returns the same instance it received so calls could be
     * chained; the public injectSearch drops that value.
     */
    private SearchFragment injectReader(SearchFragment instance) {
        DataCacheInjector.injectDataCache(instance, Preconditions.checkNotNull(appComponent.bookReaderFacade(), "Cannot return null from a non-@Nullable component method"));
        return instance;
    }

    @Override
    public void injectBookShelf(BookShelfFragment fragment) {
        injectBase(fragment);
    }

    /**
     * Sets six members in a fixed order; if any parent lookup returns null, checkNotNull throws,
     * leaving the members before it assigned and those after it unset.
     */
    private BookShelfFragment injectBase(BookShelfFragment instance) {
        MainFragmentInjector.injectDataCache(instance, Preconditions.checkNotNull(appComponent.bookReaderFacade(), "Cannot return null from a non-@Nullable component method"));
        MainFragmentInjector.injectDataSource(instance, Preconditions.checkNotNull(appComponent.bookListManager(), "Cannot return null from a non-@Nullable component method"));
        MainFragmentInjector.injectPreferences(instance, Preconditions.checkNotNull(appComponent.preferenceHelper(), "Cannot return null from a non-@Nullable component method"));
        MainFragmentInjector.injectGson(instance, Preconditions.checkNotNull(appComponent.gson(), "Cannot return null from a non-@Nullable component method"));
        MainFragmentInjector.injectDataStore(instance, Preconditions.checkNotNull(appComponent.bookProgressSync(), "Cannot return null from a non-@Nullable component method"));
        MainFragmentInjector.injectViewModel(instance, Preconditions.checkNotNull(appComponent.errorLogger(), "Cannot return null from a non-@Nullable component method"));
        return instance;
    }

    @Override
    public void injectNoteEdit(NoteEditFragment fragment) {
        injectHelper(fragment);
    }

    /**
     * NoteEdit and Search fragments each need only the parent's bookReaderFacade, passed through
     * their own injector classes.
     */
    private NoteEditFragment injectHelper(NoteEditFragment instance) {
        CacheInjector.injectDataCache(instance, Preconditions.checkNotNull(appComponent.bookReaderFacade(), "Cannot return null from a non-@Nullable component method"));
        return instance;
    }

    @Override
    public void injectProfile(ProfileFragment fragment) {
        injectPaymentHelper(fragment);
    }

    /**
     * The AccountActions comes from repositoryFactory, so it is built fresh here rather than
     * fetched from the parent component.
     */
    private ProfileFragment injectPaymentHelper(ProfileFragment instance) {
        ProfileInjector.injectPreferences(instance, Preconditions.checkNotNull(appComponent.preferenceHelper(), "Cannot return null from a non-@Nullable component method"));
        ProfileInjector.injectRepository(instance, repositoryFactory());
        return instance;
    }

    @Override
    public void injectInfo(InfoFragment fragment) {
        injectInfo2(fragment);
    }

    private InfoFragment injectInfo2(InfoFragment instance) {
        InfoFragmentInjector.injectPreferences(instance, Preconditions.checkNotNull(appComponent.preferenceHelper(), "Cannot return null from a non-@Nullable component method"));
        return instance;
    }

    @Override
    public void injectSetting(SettingFragment fragment) {
        injectSetting2(fragment);
    }

    /**
     * The preferences, Gson and book list manager are looked up from the parent on each call
     * rather than stored in this component.
     */
    private SettingFragment injectSetting2(SettingFragment instance) {
        SettingFragmentInjector.injectPreferences(instance, Preconditions.checkNotNull(appComponent.preferenceHelper(), "Cannot return null from a non-@Nullable component method"));
        SettingFragmentInjector.injectGson(instance, Preconditions.checkNotNull(appComponent.gson(), "Cannot return null from a non-@Nullable component method"));
        SettingFragmentInjector.injectDataSource(instance, Preconditions.checkNotNull(appComponent.bookListManager(), "Cannot return null from a non-@Nullable component method"));
        return instance;
    }

    @Override
    public void injectLogin(LoginFragment fragment) {
        injectLogin2(fragment);
    }

    private LoginFragment injectLogin2(LoginFragment instance) {
        LoginFragmentInjector.injectPreferences(instance, Preconditions.checkNotNull(appComponent.preferenceHelper(), "Cannot return null from a non-@Nullable component method"));
        LoginFragmentInjector.injectGson(instance, Preconditions.checkNotNull(appComponent.gson(), "Cannot return null from a non-@Nullable component method"));
        LoginFragmentInjector.injectDataSource(instance, Preconditions.checkNotNull(appComponent.bookListManager(), "Cannot return null from a non-@Nullable component method"));
        LoginFragmentInjector.injectViewModel(instance, Preconditions.checkNotNull(appComponent.errorLogger(), "Cannot return null from a non-@Nullable component method"));
        return instance;
    }

    @Override
    public void injectSignUp(SignUpFragment fragment) {
        injectSignUp2(fragment);
    }

    private SignUpFragment injectSignUp2(SignUpFragment instance) {
        SignUpFragmentInjector.injectPreferences(instance, Preconditions.checkNotNull(appComponent.preferenceHelper(), "Cannot return null from a non-@Nullable component method"));
        SignUpFragmentInjector.injectViewModel(instance, Preconditions.checkNotNull(appComponent.errorLogger(), "Cannot return null from a non-@Nullable component method"));
        return instance;
    }

    public static final class Builder {

        private Builder() {
        }

        /**
         * Static accessor called by initialize to read the builder's private field from outside
         * the Builder.
         */
        static AppComponent getAppComponent(Builder builder) {
            return builder.appComponent;
        }

        /**
         * Only the parent component is required; a never-set field makes build throw
         * IllegalStateException with the canonical class name, while passing null to a setter
         * fails earlier in checkNotNull.
         */
        public UiInjector build() {
            if (appComponent == null) {
                throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
            }
            return new FragmentComponent(this);
        }

        private AppComponent appComponent;

        public Builder setAppComponent(AppComponent appComponent) {
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        /**
         * appComponent and baseComponent are aliases that both delegate to setAppComponent, so
         * they share its null check and the last call of any of the three wins.
         */
        public Builder appComponent(AppComponent appComponent) { return setAppComponent(appComponent); }
        public Builder baseComponent(AppComponent appComponent) { return setAppComponent(appComponent); }
    }
}
