/*
 * Declares the member-injection entry point for OnlineTransferActivity.
 */
package app.di.component;

import com.beldedex.neatreader.r2.ui.OnlineTransferActivity;

public interface OnlineTransferInjector {
    void inject(OnlineTransferActivity onlineTransferActivity);
}
