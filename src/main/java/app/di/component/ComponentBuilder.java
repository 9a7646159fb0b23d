package app.di.component;

import android.content.Context;
import app.bookshelf.BookInjector;
import app.bookshelf.NoteBottomFragment;
import app.category.NoteAdapter;
import app.di.module.ContextModule;
import app.di.module.ReaderContextFactory;
import app.di.module.StorageFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import inject.Supplier;

/**
 * Injects NoteBottomFragment. The note adapter is one instance per component, built on the
 * ContextModule's context; the reader facade comes from the AppComponent.
 */
public final class ComponentBuilder implements TransferInjector {

    private final AppComponent appComponent;

    private final Supplier<NoteAdapter> adapterProvider;

    private ComponentBuilder(Builder builder) {
        this.appComponent = builder.appComponent;
        Supplier<Context> contextProvider = ReaderContextFactory.create(builder.module);
        this.adapterProvider = DoubleCheck.provider(StorageFactory.create(builder.module, contextProvider))::get;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void inject(NoteBottomFragment instance) {
        BookInjector.injectService(instance, adapterProvider.get());
        BookInjector.injectDataCache(instance, Preconditions.checkNotNull(appComponent.getSyncManager(), "Cannot return null from a non-@Nullable component method"));
    }

    public static final class Builder {
        private AppComponent appComponent;

        private ContextModule module;

        private Builder() {
        }

        public Builder baseComponent(AppComponent appComponent) {
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        public Builder contextModule(ContextModule module) {
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        /**
         * Both the module and the AppComponent must be set, or IllegalStateException is thrown.
         */
        public TransferInjector build() {
            if (module == null) {
                throw new IllegalStateException(ContextModule.class.getCanonicalName() + " must be set");
            }
            if (appComponent == null) {
                throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
            }
            return new ComponentBuilder(this);
        }
    }
}
