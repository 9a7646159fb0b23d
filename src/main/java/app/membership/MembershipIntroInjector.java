/*
 * Abstract, with no state of its own: each static call writes one collaborator into a field of the
 * given fragment. The fragment lives in another package, so these fields must be public for the
 * writes to compile.
 */
package app.membership;

import com.beldedex.neatreader.r2.fragments.payment.MembershipIntroFragment;
import com.beldedex.neatreader.utils.PaymentManager;
import com.beldedex.neatreader.utils.SharedPreferenceHelper;
import com.google.gson.Gson;
import logging.ErrorLogger;

/**
 * Sets MembershipIntroFragment's injected fields.
 */
public abstract class MembershipIntroInjector {
    /**
     * There is no null check, so a null argument clears the field. Calls may come in any order,
     * since each touches only its own field.
     */
    public static void injectPreferences(MembershipIntroFragment instance, SharedPreferenceHelper spHelper) {
        instance.spHelper = spHelper;
    }

    public static void injectGson(MembershipIntroFragment instance, Gson gson) {
        instance.gson = gson;
    }

    public static void injectPaymentManager(MembershipIntroFragment instance, PaymentManager payUtils) {
        instance.payUtils = payUtils;
    }

    public static void injectErrorLogger(MembershipIntroFragment instance, ErrorLogger reportManager) {
        instance.reportManager = reportManager;
    }
}
