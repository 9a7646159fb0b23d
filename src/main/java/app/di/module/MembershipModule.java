package app.di.module;

import android.content.Context;

/**
 * The membership screens' module: the payment manager on the screen's context.
 */
public class MembershipModule extends ThemeModule {
    public MembershipModule(Context context) {
        super(context);
    }
}
