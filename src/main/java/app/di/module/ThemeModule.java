package app.di.module;

import android.content.Context;
import com.beldedex.neatreader.utils.PaymentManager;

/**
 * Binds a context and the payment manager built on it (MembershipModule extends it).
 */
public class ThemeModule {
    private final Context context;

    public ThemeModule(Context context) {
        this.context = context;
    }

    public Context provideContext() {
        return context;
    }

    public PaymentManager providePaymentManager(Context context) {
        return new PaymentManager(context);
    }
}
