/*
 * Declares separate member-injection entry points for the membership intro fragment and the
 * payment fragment.
 */
package app.di.component;

import com.beldedex.neatreader.r2.fragments.payment.MembershipIntroFragment;
import com.beldedex.neatreader.r2.fragments.payment.MembershipPaymentFragment;

public interface MembershipInjector {
    void injectIntro(MembershipIntroFragment introduceFragment);

    void injectPayment(MembershipPaymentFragment paymentFragment);
}
