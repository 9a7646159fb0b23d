/*
 * Three static setters write the preferences helper, Gson and payment manager into a
 * MembershipPaymentFragment; unlike the intro injector, there is no error logger.
 */
package app.membership;

import com.beldedex.neatreader.r2.fragments.payment.MembershipPaymentFragment;
import com.beldedex.neatreader.utils.PaymentManager;
import com.beldedex.neatreader.utils.SharedPreferenceHelper;
import com.google.gson.Gson;

/**
 * Sets MembershipPaymentFragment's injected fields.
 */
public abstract class MembershipPaymentInjector {
    /**
     * Each setter writes only its own field, so the order of the calls does not matter.
     */
    public static void injectPreferences(MembershipPaymentFragment instance, SharedPreferenceHelper sharedPrefHelper) {
        instance.sharedPrefHelper = sharedPrefHelper;
    }

    public static void injectGson(MembershipPaymentFragment instance, Gson gson) {
        instance.gson = gson;
    }

    public static void injectPaymentManager(MembershipPaymentFragment instance, PaymentManager payUtils) {
        instance.payUtils = payUtils;
    }
}
