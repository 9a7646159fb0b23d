/*
 * Hosts the account screens inside one navigation host, choosing the start screen from an int
 * intent extra. Child screens and result dialogs report clicks back through onItemAction, which
 * maps the view id (and, for the close button, a type code) to navigation, a browser link, a
 * result dialog, or finishing with an EXTRA_ACTION_TYPE result. Dependencies are injected before
 * super.onCreate. A registered BackPressHandler may swallow the back key. Payment outcomes arrive
 * later through onNewIntent and show a dialog or toast.
 */
package com.beldedex.neatreader.r2.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;

import com.google.gson.Gson;
import com.beldedex.neatreader.core.datautils.BookListManager;
import com.beldedex.neatreader.r2.main.NeatApplication;
import com.beldedex.neatreader.r2.main.R;
import com.beldedex.neatreader.r2.nrshared.ui.BaseActivity;
import com.beldedex.neatreader.utils.KeyboardUtils;
import com.beldedex.neatreader.utils.LogUtils;
import com.beldedex.neatreader.utils.SharedPreferenceHelper;
import app.di.component.ActivityComponent;
import app.di.component.AppComponentBuilder;
import app.dialog.AccountResultDialog;
import app.listener.ItemActionListener;
import app.reader.util.ReaderLinks;
import app.reader.util.ToastHelper;
import logging.ErrorLogger;

import java.util.ArrayList;
import java.util.List;

public class AccountActivity extends BaseActivity implements ItemActionListener {

    public static final String
            EXTRA_USER_LOCALE = "USER_LOCALE",
            EXTRA_IS_SIGN_UP = "IS_SIGN_UP",
            EXTRA_PAYMENT_STATUS = "extra_payment_status",
            EXTRA_ACTION_TYPE = "ACTION_TYPE";

    private static final String
            TAG_GET_USER_INFO = "GET_USER_INFO", TAG_ACCOUNT_RESULT_DIALOG = "ACCOUNT_RESULT_DIALOG";

    SharedPreferenceHelper preferenceHelper;
    Gson gson;
    BookListManager sessionManager;
    ErrorLogger analytics;

    private AccountResultDialog resultDialog;

    @Override
    public void handlePermissionsGranted(int requestCode) {
    }

    @Override
    public void handlePermissionsDenied(int requestCode) {
    }

    @Override
    public void handleRationaleAccepted(int requestCode) {
    }

    @Override
    public void onTouchOutsideInput() {
    }

    /**
     * Always sets RESULT_OK and finishes, so the caller reads the outcome from EXTRA_ACTION_TYPE;
     * type 1 also clears the session cache. For type 9, data must be a List of Integer, which is
     * copied into an ArrayList because putIntegerArrayListExtra takes only ArrayList.
     */
    private void finishWithResult(int type, Object data) {
        if (type == 1) sessionManager.clearCache();
        // Hides the keyboard only when some view holds focus, since hideKeyboard needs a view.
        if (getCurrentFocus() != null) {
            KeyboardUtils.INSTANCE.hideKeyboard(getCurrentFocus());
        }
        var intent = new Intent();
        intent.putExtra(EXTRA_ACTION_TYPE, type);
        if (type == 9) {
            @SuppressWarnings("unchecked")
            var userLocale = new ArrayList<>((List<Integer>) data);
            intent.putIntegerArrayListExtra(EXTRA_USER_LOCALE, userLocale);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    private ActivityComponent createAccountComponent() {
        return AppComponentBuilder.builder().baseComponent(NeatApplication.Companion.from(this).getBaseComponent()).build();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate so the injected fields are already set while the
        // base class and restored fragments start up.
        createAccountComponent().inject(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        // Default result, so leaving without finishWithResult reports RESULT_CANCELED to the
        // caller.
        setResult(RESULT_CANCELED);
        setupImmersiveStatusBar(false, findViewById(R.id.fl_user_account_container));
        // The graph is set only when checkAppStatus returns true; otherwise the nav host is left
        // without a graph.
        if (checkAppStatus()) {

            // Values 2, 6, 9 and 10 pick a start screen. Any other value, including the default 0,
            // keeps the start destination declared in nav_account.
            int type = getIntent().getIntExtra(EXTRA_IS_SIGN_UP, 0);
            var fgt = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fgt_account);
            var navController = fgt.getNavController();
            // The graph is inflated by hand so its start destination can be changed before
            // setGraph; once setGraph is called, that first screen is already chosen.
            var navGraph = navController.getNavInflater().inflate(R.navigation.nav_account);
            if (type == 2) {
                navGraph.setStartDestination(R.id.fgt_sign_up);
            } else if (type == 6) {
                analytics.logEvent("premium_purchase", "content_type", "normal process");
                navGraph.setStartDestination(R.id.fgt_membership_intro);
            } else if (type == 9) {
                navGraph.setStartDestination(R.id.fgt_setting);
            } else if (type == 10) {
                navGraph.setStartDestination(R.id.fgt_info);
            }
            navController.setGraph(navGraph);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is consumed only when a handler is registered and returns true. Both key down and
        // key up pass through here, so shouldInterceptBack is asked once for each.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (backPressHandler == null || !backPressHandler.shouldInterceptBack())
                return super.dispatchKeyEvent(event);
            else
                return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        return Navigation.findNavController(this, R.id.nav_host_fgt_account).navigateUp();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.INSTANCE.log("测试回调", "onActivityResult: " + resultCode);
    }

    /**
     * Routes on the sender's view id first; the type code matters only for iv_close. For example,
     * iv_close with type 2 dismisses any open result dialog and finishes with action type -1.
     */
    @Override
    public void onItemAction(View sender, int type, Object data) {
        var id = sender.getId();
        if (id == R.id.iv_close) {
            // Types 1 to 3 end the activity, 6 and 9 act like back, and 7 pops one destination;
            // any other type is ignored.
            if (type == 1 || type == 2 || type == 3) {
                if (resultDialog != null) resultDialog.dismissDialog();
                finishWithResult(-1, null);
            } else if (type == 6 || type == 9) {
                onBackPressed();
            } else if (type == 7) {
                Navigation.findNavController(this, R.id.nav_host_fgt_account).navigateUp();
            }
        } else if (id == R.id.btn_go_login) {
            finishWithResult(1, null);
        } else if (id == R.id.btn_un_login_go_signup) {
            // The callback is set to this activity, so the dialog's buttons (btn_start,
            // btn_restart) come back into this method.
            resultDialog = AccountResultDialog.Companion.newInstance(5);
            resultDialog.showDialog(getSupportFragmentManager(), TAG_ACCOUNT_RESULT_DIALOG);
            resultDialog.setCallback(this);
        } else if (id == R.id.btn_start) {
            // btn_start and btn_restart expect resultDialog to have been created by an earlier
            // dialog-showing branch.
            finishWithResult(5, null);
            resultDialog.dismissDialog();
        } else if (id == R.id.tv_forget_pwd) {
            // The reset-password address depends on whether the international server is selected.
            Uri resetPwdUrl = Uri.parse(ReaderLinks.INSTANCE.resetPasswordUrl(preferenceHelper.isInternationalServer()));
            openInBrowser(resetPwdUrl);
        } else if (id == R.id.tv_existing_user) {
            Uri existingUserUrl = Uri.parse(ReaderLinks.INSTANCE.thirdPartyLoginNoticeUrl());
            openInBrowser(existingUserUrl);
        } else if (id == R.id.btn_restart) {
            resultDialog.dismissDialog();
            finishWithResult(8, null);
        } else if (id == R.id.btn_membership_join) {
            Bundle bundle = new Bundle();
            // For this button, data must be a String; it is passed to the payment screen under
            // ORDER_DATA.
            bundle.putString("ORDER_DATA", (String) data);
            Navigation.findNavController(this, R.id.nav_host_fgt_account).navigate(R.id.action_to_payment, bundle);
        } else if (id == R.id.btn_confirm) {
            finishWithResult(9, data);
        }
    }

    /**
     * If no app can open the link, or starting it fails in any other way, a toast is shown instead
     * of the error being thrown.
     */
    private void openInBrowser(Uri uri) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (Exception e) {
            ToastHelper.getInstance().show(this, getString(com.beldedex.neatreader.r2.nrshared.R.string.error_message_browser));
        }
    }

    /**
     * Set by a screen that wants to consume the back key itself; see dispatchKeyEvent.
     */
    public interface BackPressHandler {
        boolean shouldInterceptBack();
    }

    public AccountActivity.BackPressHandler backPressHandler;

    public void setBackPressHandler(AccountActivity.BackPressHandler handler) {
        this.backPressHandler = handler;
    }


    @Override
    protected void onNewIntent(Intent intent) {
        // The extra is removed before super.onNewIntent, so later reads of this Intent object no
        // longer see the payment status.
        if (intent.hasExtra(EXTRA_PAYMENT_STATUS)) {
            // 0 shows the success dialog, -2 the cancelled toast, and -1 the failed toast; a value
            // that cannot be read as an int also yields -1. Any other value is ignored.
            int result = intent.getIntExtra(EXTRA_PAYMENT_STATUS, -1);
            intent.removeExtra(EXTRA_PAYMENT_STATUS);
            switch (result) {
                case 0: {
                    showPaymentSuccessDialog();
                    break;
                }
                case -2: {
                    ToastHelper.getInstance().show(this, getString(com.beldedex.neatreader.r2.nrshared.R.string.payment_cancelled));
                    break;
                }
                case -1: {
                    ToastHelper.getInstance().show(this, getString(com.beldedex.neatreader.r2.nrshared.R.string.payment_failed));
                    break;
                }
            }
        }

        super.onNewIntent(intent);
    }

    /**
     * Dialog kind 7, with this activity as its callback so its buttons route through onItemAction.
     */
    public void showPaymentSuccessDialog() {
        resultDialog = AccountResultDialog.Companion.newInstance(7);
        resultDialog.showDialog(getSupportFragmentManager(), TAG_ACCOUNT_RESULT_DIALOG);
        resultDialog.setCallback(this);
    }
}
