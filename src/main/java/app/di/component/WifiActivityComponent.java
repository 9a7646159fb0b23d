/*
 * Injects a WifiActivity with a WifiBookAdapter and a BookImporter built from a WifiModule, plus
 * an error logger from an AppComponent. initialize chains three memoized suppliers: the
 * LibraryContextFactory result, a MediaStoreFactory result built on it, and a
 * LibraryRepositoryFactory result built on the context plus three lazy wrappers over AppComponent
 * getters. The wrappers defer those getters and their null checks until the repository factory
 * first asks. The memoized objects are then shared by every activity this component injects.
 */
package app.di.component;

import com.beldedex.neatreader.r2.ui.WifiActivity;
import com.beldedex.neatreader.utils.SharedPreferenceHelper;

import app.category.WifiBookAdapter;
import app.bookimport.BookImporter;
import app.di.module.LibraryContextFactory;
import app.di.module.LibraryRepositoryFactory;
import app.di.module.MediaStoreFactory;
import app.di.module.WifiModule;
import com.beldedex.neatreader.core.datautils.BookListManager;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import inject.Supplier;
import logging.ErrorLogger;
import wifi.WifiActivityMembersInjector;

public final class WifiActivityComponent implements WifiActivityInjector {
  private Supplier readerProvider;

  private Supplier sessionProvider;

  private AppComponent appComponent;

  private DataStoreProvider dataStoreProvider;

  private PrefsProvider prefsProvider;

  private ServiceProvider serviceProvider;

  private Supplier dataProvider;

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters here: each factory captures suppliers assigned above it, so moving a line up
   * would hand it a still-null field.
   */
  private void initialize(final Builder builder) {
    this.dataProvider =
        DoubleCheck.provider(LibraryContextFactory.create(builder.module))::get;

    this.readerProvider =
        DoubleCheck.provider(MediaStoreFactory.create(builder.module, dataProvider))::get;

    this.dataStoreProvider = new DataStoreProvider(builder.appComponent);
    this.prefsProvider = new PrefsProvider(builder.appComponent);
    this.serviceProvider = new ServiceProvider(builder.appComponent);

    this.sessionProvider = DoubleCheck.provider(LibraryRepositoryFactory.create(builder.module,
        dataProvider, dataStoreProvider, prefsProvider, serviceProvider))::get;

    // Assigned last, but still before any inject call, since the constructor runs initialize.
    // injectWifiActivity reads this field for the error logger.
    this.appComponent = builder.appComponent;
  }

  @Override
  public void inject(WifiActivity target) {
    injectWifiActivity(target);
  }

  private WifiActivity injectWifiActivity(WifiActivity instance) {
    // Raw supplier results are cast to the expected types, so a mismatched factory output throws
    // ClassCastException here.
    WifiActivityMembersInjector
        .injectAdapter(instance, (WifiBookAdapter) readerProvider.get());

    WifiActivityMembersInjector.injectImporter(
        instance, (BookImporter) sessionProvider.get());
    WifiActivityMembersInjector.injectErrorLogger(
        instance,
        Preconditions.<ErrorLogger>checkNotNull(
            appComponent.getApiClient(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private WifiActivityComponent(Builder builder) {

    initialize(builder);
  }

  public static final class Builder {
    private WifiModule module;

    private AppComponent appComponent;

    private Builder() {}

    public Builder module(WifiModule module) {
      this.module = Preconditions.checkNotNull(module);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    /**
     * This alias delegates to appComponent and shares its null check; it does not run the
     * component's initialize.
     */
    public Builder initialize(AppComponent appComponent) { return appComponent(appComponent); }

    /**
     * Both the WifiModule and the AppComponent must be set, or build throws IllegalStateException
     * naming the missing type.
     */
    public WifiActivityInjector build() {
      if (module == null) {
        throw new IllegalStateException(WifiModule.class.getCanonicalName() + " must be set");
      }
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new WifiActivityComponent(this);
    }
  }

  /**
   * Re-reads getDataStore on each get without caching; a null result throws NullPointerException
   * at the moment the factory calls it.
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

  /**
   * Follows the same deferred pattern as the data store wrapper, for the preferences helper.
   */
  private static class PrefsProvider implements Supplier<SharedPreferenceHelper> {
    private final AppComponent appComponent;

    PrefsProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public SharedPreferenceHelper get() {
      return Preconditions.checkNotNull(
              appComponent.getPreferences(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Follows the same deferred pattern, for the error logger returned by getApiClient.
   */
  private static class ServiceProvider implements Supplier<ErrorLogger> {
    private final AppComponent appComponent;

    ServiceProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public ErrorLogger get() {
      return Preconditions.checkNotNull(
              appComponent.getApiClient(), "Cannot return null from a non-@Nullable component method");
    }
  }
}
