/*
 * Wires a BookLoadService by hand. The builder collects an AppComponent and a ServiceModule.
 * inject then sets three fields in order: the data store and the error logger come from the
 * AppComponent, and a BookDownloader is built through the OkHttp, call-factory and Retrofit module
 * methods. This component caches no binding, so every inject call runs that module provider chain
 * again.
 */
package app.di.component;

import com.beldedex.neatreader.services.BookLoadService;
import com.beldedex.neatreader.services.BookLoadServiceInjector;

import app.di.module.CallFactoryModule;
import app.di.module.OkHttpModule;
import app.di.module.RetrofitModule;
import app.di.module.ServiceModule;
import app.download.BookDownloadService;
import app.download.BookDownloader;
import com.beldedex.neatreader.core.datautils.BookListManager;
import dagger.internal.Preconditions;
import logging.ErrorLogger;

public final class BookLoadComponent implements ServiceComponent {
  private AppComponent component;

  private ServiceModule module;

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Passes the module's OkHttp client into the call-factory provider, and runs again each time
   * bookLoader is called.
   */
  private BookDownloadService bookRepositoryFactory() {

    return CallFactoryModule.provideCallFactory(
            module, OkHttpModule.provideOkHttpClient(module));
  }

  private BookDownloader bookLoader() {

    return RetrofitModule.provideRetrofit(module, bookRepositoryFactory());
  }

  private void initialize(final Builder builder) {
    this.component = builder.appComponent;

    this.module = builder.module;
  }

  @Override
  public void inject(BookLoadService target) {
    injectBookLoadService(target);
  }

  /**
   * If either AppComponent getter returns null, a NullPointerException stops injection partway,
   * and any setter that already ran stays applied to the instance.
   */
  private BookLoadService injectBookLoadService(BookLoadService instance) {
    BookLoadServiceInjector.injectSessionManager(
        instance,
        Preconditions.<BookListManager>checkNotNull(
            component.getDataStore(), "Cannot return null from a non-@Nullable component method"));

    BookLoadServiceInjector.injectRepository(
        instance, bookLoader());
    BookLoadServiceInjector.injectAnalytics(
        instance,
        Preconditions.<ErrorLogger>checkNotNull(
            component.getApiClient(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private BookLoadComponent(Builder builder) {

    initialize(builder);
  }

  public static final class Builder {
    private ServiceModule module;

    private AppComponent appComponent;

    private Builder() {
    }

    public Builder module(ServiceModule module) {
      this.module = Preconditions.checkNotNull(module);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    /**
     * These aliases delegate to the main setters, so they share the null check and overwrite the
     * same field.
     */
    public Builder baseComponent(AppComponent appComponent) { return appComponent(appComponent); }
    public Builder serviceModule(ServiceModule module) { return module(module); }

    /**
     * Only the AppComponent is required. An unset ServiceModule falls back to a new default
     * instance, so a missing module never makes build fail.
     */
    public ServiceComponent build() {
      if (module == null) {
        this.module = new ServiceModule();
      }
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new BookLoadComponent(this);
    }
  }
}
