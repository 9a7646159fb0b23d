/*
 * Injects a BookmarkFragment with a memoized BookmarkAdapter built from a SettingsModule, plus the
 * sync manager and preferences read from an AppComponent. The AppComponent arrives through the
 * builder's dataProvider setter and is stored in the field named module. The field named
 * dataProvider holds the memoized adapter supplier.
 */
package app.di.component;

import com.beldedex.neatreader.utils.SharedPreferenceHelper;

import app.bookshelf.BookmarkFragment;
import app.bookshelf.PlayerInjector;
import app.category.BookmarkAdapter;
import app.di.module.DatabaseHelperFactory;
import app.di.module.SettingsModule;
import com.beldedex.neatreader.core.datautils.BookReaderFacade;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import inject.Supplier;

public final class SettingsComponent implements BookmarkInjector {
  private Supplier dataProvider;

  private AppComponent module;

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {
    // There is one memoized supplier per component, so every fragment injected through this
    // component receives the same BookmarkAdapter instance.
    this.dataProvider =
        DoubleCheck.provider(DatabaseHelperFactory.create(builder.module))::get;

    this.module = builder.dataProvider;
  }

  @Override
  public void inject(BookmarkFragment target) {
    injectSettings(target);
  }

  private BookmarkFragment injectSettings(BookmarkFragment instance) {
    // The raw supplier result is cast; any other type from the factory throws ClassCastException
    // before the remaining setters run.
    PlayerInjector.injectService(instance, (BookmarkAdapter) dataProvider.get());

    PlayerInjector.injectDataCache(
        instance,
        Preconditions.<BookReaderFacade>checkNotNull(
            module.getSyncManager(), "Cannot return null from a non-@Nullable component method"));
    PlayerInjector.injectPreferences(
        instance,
        Preconditions.<SharedPreferenceHelper>checkNotNull(
            module.getPreferences(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private SettingsComponent(Builder builder) {

    initialize(builder);
  }

  public static final class Builder {
    private SettingsModule module;

    private AppComponent dataProvider;

    private Builder() {}

    public Builder module(SettingsModule module) {
      this.module = Preconditions.checkNotNull(module);
      return this;
    }

    public Builder dataProvider(AppComponent dataProvider) {
      this.dataProvider = Preconditions.checkNotNull(dataProvider);
      return this;
    }

    /**
     * Both inputs must be set, and a missing one throws IllegalStateException naming its type. The
     * SettingsModule is used only in initialize and is not kept.
     */
    public BookmarkInjector build() {
      if (module == null) {
        throw new IllegalStateException(SettingsModule.class.getCanonicalName() + " must be set");
      }
      if (dataProvider == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new SettingsComponent(this);
    }
  }
}
