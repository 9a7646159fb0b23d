/*
 * Builds a PaymentManager from ThemeModule, handing it a Context read from the injected supplier
 * on every get; nothing is cached here.
 */
package app.di.module;

import android.content.Context;

import com.beldedex.neatreader.utils.PaymentManager;

import dagger.internal.Preconditions;

import inject.Supplier;

public final class ThemeManagerFactory implements Supplier<PaymentManager> {
    private final ThemeModule module;

    private final Supplier<Context> contextProvider;

    public ThemeManagerFactory(ThemeModule module, Supplier<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    public static ThemeManagerFactory create(ThemeModule module,
                                             Supplier<Context> contextProvider) {
        return new ThemeManagerFactory(module, contextProvider);
    }

    @Override
    public PaymentManager get() {
        // The context is fetched before the module runs, and a null manager throws
        // NullPointerException with the message shown.
        return Preconditions.checkNotNull(module.providePaymentManager(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
