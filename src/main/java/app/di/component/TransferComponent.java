/*
 * Injects a CloudBookFragment from an AppComponent and a CloudBookModule. initialize builds a
 * memoized MediaContextFactory supplier and a lazy data-store wrapper over the AppComponent, then
 * a memoized StoreFactory supplier that takes both. The CloudBookAdapter is therefore created on
 * first injection and shared by later ones. Each inject sets seven fragment fields in order,
 * null-checks every AppComponent getter, and builds a new AccountActions.
 */
package app.di.component;

import com.google.gson.Gson;
import com.beldedex.neatreader.utils.SharedPreferenceHelper;

import app.account.AccountActions;
import app.bookshelf.CloudBookFragment;
import app.bookshelf.ReaderFragmentInjector;
import app.category.CloudBookAdapter;
import app.di.module.CloudBookModule;
import app.di.module.MediaContextFactory;
import app.di.module.StoreFactory;
import com.beldedex.neatreader.core.datautils.BookListManager;
import com.beldedex.neatreader.core.datautils.BookReaderFacade;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import inject.Supplier;
import logging.ErrorLogger;

public final class TransferComponent implements CloudBookInjector {
  private Supplier transferProvider;

  private AppComponent component;

  private DataStoreProvider dataStoreProvider;

  private Supplier dataProvider;

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Returns a new AccountActions on each call; only the data store and preferences it wraps come
   * from the AppComponent.
   */
  private AccountActions readerSession() {
    return new AccountActions(Preconditions.<BookListManager>checkNotNull(component.getDataStore(),
        "Cannot return null from a non-@Nullable component method"),
        Preconditions.<SharedPreferenceHelper>checkNotNull(
            component.getPreferences(),
            "Cannot return null from a non-@Nullable component method"));
  }

  private void initialize(final Builder builder) {
    this.component = builder.appComponent;

    // Memoized, so the MediaContextFactory result is created once per component.
    this.dataProvider = DoubleCheck.provider(MediaContextFactory.create(builder.module))::get;

    // Holds the AppComponent rather than its data store, so getDataStore runs, and is
    // null-checked, only when the store factory asks for it.
    this.dataStoreProvider = new DataStoreProvider(builder.appComponent);

    // Must follow the two suppliers above, since the factory captures them; if it were built
    // earlier it would receive null fields.
    this.transferProvider =
        DoubleCheck.provider(StoreFactory.create(builder.module, dataProvider, dataStoreProvider))::get;
  }

  @Override
  public void inject(CloudBookFragment target) {
    injectTransferActivity(target);
  }

  /**
   * A null from any AppComponent getter stops injection with NullPointerException, leaving the
   * fields set by earlier calls in place.
   */
  private CloudBookFragment injectTransferActivity(CloudBookFragment instance) {
    ReaderFragmentInjector.injectDataSource(
        instance,
        Preconditions.<BookListManager>checkNotNull(
            component.getDataStore(), "Cannot return null from a non-@Nullable component method"));

    ReaderFragmentInjector.injectDataCache(
        instance,
        Preconditions.<BookReaderFacade>checkNotNull(
            component.getSyncManager(),
            "Cannot return null from a non-@Nullable component method"));

    // The first call here triggers the memoized factory, and the raw result is cast to
    // CloudBookAdapter.
    ReaderFragmentInjector.injectService(
        instance, (CloudBookAdapter) transferProvider.get());

    ReaderFragmentInjector.injectPreferences(
        instance,
        Preconditions.<SharedPreferenceHelper>checkNotNull(
            component.getPreferences(),
            "Cannot return null from a non-@Nullable component method"));

    ReaderFragmentInjector.injectViewModel(
        instance,
        Preconditions.<ErrorLogger>checkNotNull(
            component.getApiClient(), "Cannot return null from a non-@Nullable component method"));
    ReaderFragmentInjector.injectGson(
        instance,
        Preconditions.<Gson>checkNotNull(component.getGson(),
            "Cannot return null from a non-@Nullable component method"));
    ReaderFragmentInjector.injectRepository(instance, readerSession());
    return instance;
  }

  private TransferComponent(Builder builder) {

    initialize(builder);
  }

  public static final class Builder {
    private CloudBookModule module;

    private AppComponent appComponent;

    private Builder() {}

    public Builder module(CloudBookModule module) {
      this.module = Preconditions.checkNotNull(module);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    /**
     * Throws IllegalStateException naming the unset type when either input is missing.
     */
    public CloudBookInjector build() {
      if (module == null) {
        throw new IllegalStateException(CloudBookModule.class.getCanonicalName() + " must be set");
      }
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new TransferComponent(this);
    }
  }

  /**
   * Each get re-reads getDataStore without caching, and throws NullPointerException with the
   * component message when it returns null.
   */
  private static class DataStoreProvider implements Supplier<BookListManager> {
    private final AppComponent appComponent;

    DataStoreProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public BookListManager get() {
      return Preconditions.checkNotNull(
              appComponent.getDataStore(), "Cannot return null from a non-@Nullable component method");
    }
  }
}
