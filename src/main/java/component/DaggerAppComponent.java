/*
 * Hand-written dependency container for the application. The Builder takes the required AppModule,
 * the constructor runs initialize, and initialize wires each dependency as a lazily created single
 * instance that the getters and inject then hand out. Dependencies form a chain: the error logger
 * feeds progress sync, and shared preferences and Gson feed the preference helper, which with Gson
 * feeds the book list manager. The providers are therefore built in that order. Sync worker
 * factories differ: they are built anew on each call and share only the preference helper.
 */
package component;

import com.google.gson.Gson;
import com.beldedex.neatreader.r2.main.NeatApplication;
import com.beldedex.neatreader.r2.work.AllSyncWorker;
import com.beldedex.neatreader.r2.work.SingleSyncWorker;
import com.beldedex.neatreader.r2.work.SyncWorkerFactory;
import com.beldedex.neatreader.utils.SharedPreferenceHelper;
import com.beldedex.neatreader.utils.TocManagerFactory;
import com.beldedex.neatreader.core.datautils.BookListManager;
import com.beldedex.neatreader.core.datautils.BookListManagerFactory;
import com.beldedex.neatreader.core.datautils.BookProgressSync;
import com.beldedex.neatreader.core.datautils.BookReaderFacade;
import com.beldedex.neatreader.core.datautils.BookReaderFacadeFactory;
import com.beldedex.neatreader.core.datautils.ReadStateFactory;
import com.beldedex.neatreader.core.datautils.ReadingSessionStateFactory;
import app.di.component.AppComponent;
import app.di.module.AppModule;
import app.di.module.DataUtilsFactory;
import app.di.module.GsonFactory;
import app.di.module.ImageLoaderFactory;
import app.di.module.PreferenceHelperFactory;
import app.di.module.ServiceContextFactory;
import app.di.module.SharedPreferencesFactory;
import app.wiring.AppInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import inject.Supplier;
import logging.ErrorLogger;

public final class DaggerAppComponent implements AppComponent {
  /**
   * Raw Supplier fields, so get() returns Object and every getter casts it; each is the get method
   * of a DoubleCheck provider, so it yields one cached instance per component.
   */
  private Supplier gsonProvider;

  private Supplier preferenceHelperProvider;

  private Supplier sharedPreferencesProvider;

  private Supplier errorLoggerProvider;

  private Supplier bookListManagerProvider;

  private Supplier bookProgressSyncProvider;

  private Supplier readingSessionStateProvider;

  private Supplier readStateProvider;

  private Supplier tocManagerProvider;

  private Supplier bookReaderFacadeProvider;

  /**
   * Built from the AppModule in initialize and passed, together with that module, to the error
   * logger's factory.
   */
  private ServiceContextFactory module;

  public static Builder builder() {
    return new Builder();
  }

  private SingleSyncWorker.SyncWorkerFactory createSingleSyncWorkerBuilder() {
    return new SingleSyncWorker.SyncWorkerFactory(
        (SharedPreferenceHelper) preferenceHelperProvider.get());
  }

  private AllSyncWorker.Factory createAllSyncWorkerBuilder() {
    return new AllSyncWorker.Factory(
        (SharedPreferenceHelper) preferenceHelperProvider.get());
  }

  /**
   * Returns a new SyncWorkerFactory, with new single and all-sync worker factories, on every call;
   * only the SharedPreferenceHelper inside them is the component's shared instance.
   */
  private SyncWorkerFactory createSyncManager() {
    return new SyncWorkerFactory(createSingleSyncWorkerBuilder(), createAllSyncWorkerBuilder()
    );
  }

  /**
   * Order matters here: each factory receives the provider fields as they are at that moment, so a
   * field passed before its assignment would reach the factory as null; module is set first
   * because the error logger's factory takes it.
   */
  private void initialize(final Builder builder) {
    this.module = ServiceContextFactory.create(builder.module);

    this.errorLoggerProvider = DoubleCheck.provider(
        ImageLoaderFactory.create(builder.module, module))::get;

    this.bookProgressSyncProvider = DoubleCheck.provider(
        DataUtilsFactory.create(builder.module, errorLoggerProvider))::get;

    this.sharedPreferencesProvider =
        DoubleCheck.provider(SharedPreferencesFactory.create(builder.module))::get;

    this.gsonProvider =
        DoubleCheck.provider(GsonFactory.create(builder.module))::get;

    this.preferenceHelperProvider =
        DoubleCheck.provider(PreferenceHelperFactory.create(builder.module,
            sharedPreferencesProvider, gsonProvider))::get;

    this.bookListManagerProvider =
        DoubleCheck.provider(BookListManagerFactory.create(preferenceHelperProvider, gsonProvider))::get;

    // These three factories take no arguments and are wrapped before the facade factory below
    // receives them.
    this.readingSessionStateProvider =
        DoubleCheck.provider(ReadingSessionStateFactory.getInstance())::get;

    this.readStateProvider = DoubleCheck.provider(ReadStateFactory.getInstance())::get;

    this.tocManagerProvider = DoubleCheck.provider(TocManagerFactory.getInstance())::get;

    this.bookReaderFacadeProvider =
        DoubleCheck.provider(BookReaderFacadeFactory.create(readingSessionStateProvider,
            readStateProvider, tocManagerProvider))::get;
  }

  @Override
  public void inject(NeatApplication target) {
    injectApplication(target);
  }

  /**
   * Every call returns the same BookProgressSync, created on the first call.
   */
  @Override
  public BookProgressSync getDatabase() {
    return (BookProgressSync) bookProgressSyncProvider.get();
  }

  @Override
  public ErrorLogger getApiClient() {
    return (ErrorLogger) errorLoggerProvider.get();
  }

  @Override
  public Gson getGson() {
    return (Gson) gsonProvider.get();
  }

  @Override
  public SharedPreferenceHelper getPreferences() {
    return (SharedPreferenceHelper) preferenceHelperProvider.get();
  }

  @Override
  public BookListManager getDataStore() {
    return (BookListManager) bookListManagerProvider.get();
  }

  @Override
  public BookReaderFacade getSyncManager() {
    return (BookReaderFacade) bookReaderFacadeProvider.get();
  }

  /**
   * Puts the shared progress sync, preference helper and error logger on the application, plus a
   * freshly built sync worker factory, and returns the same instance.
   */
  private NeatApplication injectApplication(NeatApplication instance) {
    AppInjector
        .setDataStore(instance, (BookProgressSync) bookProgressSyncProvider.get());

    AppInjector.setPreferences(instance, (SharedPreferenceHelper) preferenceHelperProvider.get());

    AppInjector.setUpdateChecker(instance, (ErrorLogger) errorLoggerProvider.get());

    AppInjector.setBackgroundWorker(instance, createSyncManager());
    return instance;
  }

  private DaggerAppComponent(Builder builder) {

    initialize(builder);
  }

  public static final class Builder {
    private AppModule module;

    private Builder() {
    }

    /**
     * A null module is rejected here, so build's check only catches a builder whose module was
     * never set.
     */
    public Builder module(AppModule module) {
      this.module = Preconditions.checkNotNull(module);
      return this;
    }

    public AppComponent build() {
      if (module == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerAppComponent(this);
    }
  }
}
