/*
 * Injects a BookReaderActivity with shared objects read from an AppComponent, plus a SelectionMenu
 * built from a ReaderModule. initialize creates two memoized suppliers: first the
 * NetworkContextFactory result, then the ConnectivityFactory result that depends on it. Both live
 * as long as this component and are reused across inject calls. Each inject sets the activity's
 * fields one by one, null-checks every AppComponent getter, and builds a fresh AccountActions from
 * the data store and preferences.
 */
package app.di.component;

import com.google.gson.Gson;
import com.beldedex.neatreader.r2.navigator.reader.BookReaderActivity;
import com.beldedex.neatreader.utils.SharedPreferenceHelper;

import reader.BookReaderMembersInjector;
import app.account.AccountActions;
import app.di.module.ConnectivityFactory;
import app.di.module.NetworkContextFactory;
import app.di.module.ReaderModule;
import app.dialog.SelectionMenu;
import com.beldedex.neatreader.core.datautils.BookListManager;
import com.beldedex.neatreader.core.datautils.BookProgressSync;
import com.beldedex.neatreader.core.datautils.BookReaderFacade;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import inject.Supplier;
import logging.ErrorLogger;

public final class ReaderComponent implements ReaderActivityComponent {
  private AppComponent component;

  /**
   * This is a raw supplier whose result is cast to SelectionMenu at injection, so a factory
   * returning any other type fails there with ClassCastException.
   */
  private Supplier readerProvider;

  private Supplier dataProvider;

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Creates a new AccountActions on every call, so each injected activity gets its own instance
   * wrapping the shared data store and preferences.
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

    // DoubleCheck memoizes the factory, and the method reference keeps that one wrapper, so every
    // get returns the same instance.
    this.dataProvider = DoubleCheck.provider(NetworkContextFactory.create(builder.module))::get;

    // Must be built after dataProvider because the connectivity factory takes it as an input; in
    // the reverse order the factory would receive a still-null field.
    this.readerProvider =
        DoubleCheck.provider(ConnectivityFactory.create(builder.module, dataProvider))::get;
  }

  @Override
  public void inject(BookReaderActivity target) {
    injectBookReaderActivity(target);
  }

  /**
   * The setters run in a fixed order. A null AppComponent getter throws NullPointerException after
   * the earlier fields are already set.
   */
  private BookReaderActivity injectBookReaderActivity(BookReaderActivity instance) {
    BookReaderMembersInjector.injectGson(
        instance,
        Preconditions.<Gson>checkNotNull(component.getGson(),
            "Cannot return null from a non-@Nullable component method"));

    BookReaderMembersInjector
        .injectReaderFacade(
            instance,
            Preconditions.<BookReaderFacade>checkNotNull(
                component.getSyncManager(),
                "Cannot return null from a non-@Nullable component method"));

    BookReaderMembersInjector
        .injectBookListManager(
            instance,
            Preconditions.<BookListManager>checkNotNull(
                component.getDataStore(),
                "Cannot return null from a non-@Nullable component method"));

    BookReaderMembersInjector.injectPreferences(
        instance,
        Preconditions.<SharedPreferenceHelper>checkNotNull(
            component.getPreferences(),
            "Cannot return null from a non-@Nullable component method"));

    BookReaderMembersInjector.injectSelectionMenu(
        instance, (SelectionMenu) readerProvider.get());

    BookReaderMembersInjector.injectProgressSync(
        instance,
        Preconditions.<BookProgressSync>checkNotNull(
            component.getDatabase(), "Cannot return null from a non-@Nullable component method"));
    BookReaderMembersInjector.injectErrorLogger(
        instance,
        Preconditions.<ErrorLogger>checkNotNull(
            component.getApiClient(), "Cannot return null from a non-@Nullable component method"));
    BookReaderMembersInjector.injectAccountActions(instance, readerSession());
    return instance;
  }

  private ReaderComponent(Builder builder) {

    initialize(builder);
  }

  public static final class Builder {
    private ReaderModule module;

    private AppComponent appComponent;

    private Builder() {}

    public Builder module(ReaderModule module) {
      this.module = Preconditions.checkNotNull(module);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    /**
     * Both the ReaderModule and the AppComponent are required. The setters reject null
     * immediately, but a value that was never set only fails here, with IllegalStateException.
     */
    public ReaderActivityComponent build() {
      if (module == null) {
        throw new IllegalStateException(ReaderModule.class.getCanonicalName() + " must be set");
      }
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new ReaderComponent(this);
    }
  }
}
