/*
 * Collects typed references to the fragment_membership_payment layout: a checkout button, two
 * payment radio buttons and their group, seven order and price texts, and three divider views.
 * inflate builds the tree unattached, adds it to the parent only when told to, and passes the root
 * to bind. bind looks up all fourteen children one after another by id. The first absent one stops
 * the chain and the method throws a NullPointerException naming that resource, so every field of a
 * returned binding is non-null.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;
import com.beldedex.neatreader.r2.main.R;
import com.beldedex.neatreader.r2.view.ResizeableRadioButton;

public final class MembershipPaymentBinding {
  private final RelativeLayout rootView;

  public final Button checkoutButton;

  /**
   * Declared as a plain RadioButton, while its sibling wxpayRadio is a ResizeableRadioButton. The
   * generic lookup casts to whatever type the local variable declares, so a layout view of another
   * class fails with ClassCastException.
   */
  public final RadioButton alipayRadio;

  public final ResizeableRadioButton wxpayRadio;

  public final RadioGroup paymentGroup;

  public final TextView couponText;

  public final TextView orderExpText;

  public final TextView orderIdText;

  public final TextView paymentMethodText;

  public final TextView priceText;

  public final TextView typeText;

  public final TextView finalPriceText;

  /**
   * Typed as plain View, so any view class under this id binds without a cast failure.
   */
  public final View couponDivider;

  public final View titleDivider;

  public final View typeDivider;

  /**
   * Private, so bind is the only way to get an instance; the fields are final and stay fixed from
   * here on.
   */
  private MembershipPaymentBinding(RelativeLayout rootView, Button checkoutButton,
      RadioButton alipayRadio, ResizeableRadioButton wxpayRadio,
      RadioGroup paymentGroup, TextView couponText,
      TextView orderExpText, TextView orderIdText,
      TextView paymentMethodText, TextView priceText, TextView typeText,
      TextView finalPriceText, View couponDivider, View titleDivider,
      View typeDivider) {
    this.rootView = rootView;
    this.checkoutButton = checkoutButton;
    this.alipayRadio = alipayRadio;
    this.wxpayRadio = wxpayRadio;
    this.paymentGroup = paymentGroup;
    this.couponText = couponText;
    this.orderExpText = orderExpText;
    this.orderIdText = orderIdText;
    this.paymentMethodText = paymentMethodText;
    this.priceText = priceText;
    this.typeText = typeText;
    this.finalPriceText = finalPriceText;
    this.couponDivider = couponDivider;
    this.titleDivider = titleDivider;
    this.typeDivider = typeDivider;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  public static MembershipPaymentBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that root is the layout's own root, not the parent that attachToRoot
    // true would return.
    View root = inflater.inflate(R.layout.fragment_membership_payment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static MembershipPaymentBinding bind(View rootView) {
    // A missing child view breaks out with its id for the error message.
    int id;
    missingId: {
      // Each id is stored before its lookup; a break leaves it pointing at the missing view for
      // the message below.
      id = R.id.btn_member_checkout;
      Button checkoutButton = ViewBindings.findChildViewById(rootView, id);
      if (checkoutButton == null) {
        break missingId;
      }

      id = R.id.rbtn_alipay;
      RadioButton alipayRadio = ViewBindings.findChildViewById(rootView, id);
      if (alipayRadio == null) {
        break missingId;
      }

      id = R.id.rbtn_wxpay;
      ResizeableRadioButton wxpayRadio = ViewBindings.findChildViewById(rootView, id);
      if (wxpayRadio == null) {
        break missingId;
      }

      id = R.id.rdg_payment;
      RadioGroup paymentGroup = ViewBindings.findChildViewById(rootView, id);
      if (paymentGroup == null) {
        break missingId;
      }

      id = R.id.tv_member_coupon;
      TextView couponText = ViewBindings.findChildViewById(rootView, id);
      if (couponText == null) {
        break missingId;
      }

      id = R.id.tv_member_order_exp;
      TextView orderExpText = ViewBindings.findChildViewById(rootView, id);
      if (orderExpText == null) {
        break missingId;
      }

      id = R.id.tv_member_order_id;
      TextView orderIdText = ViewBindings.findChildViewById(rootView, id);
      if (orderIdText == null) {
        break missingId;
      }

      id = R.id.tv_member_payment_method;
      TextView paymentMethodText = ViewBindings.findChildViewById(rootView, id);
      if (paymentMethodText == null) {
        break missingId;
      }

      id = R.id.tv_member_price;
      TextView priceText = ViewBindings.findChildViewById(rootView, id);
      if (priceText == null) {
        break missingId;
      }

      id = R.id.tv_member_type;
      TextView typeText = ViewBindings.findChildViewById(rootView, id);
      if (typeText == null) {
        break missingId;
      }

      id = R.id.tv_price_final;
      TextView finalPriceText = ViewBindings.findChildViewById(rootView, id);
      if (finalPriceText == null) {
        break missingId;
      }

      // The three dividers are checked last, so a missing divider is only reported once all eleven
      // earlier views have been found.
      id = R.id.v_divider_coupon;
      View couponDivider = ViewBindings.findChildViewById(rootView, id);
      if (couponDivider == null) {
        break missingId;
      }

      id = R.id.v_divider_title;
      View titleDivider = ViewBindings.findChildViewById(rootView, id);
      if (titleDivider == null) {
        break missingId;
      }

      id = R.id.v_member_divider;
      View typeDivider = ViewBindings.findChildViewById(rootView, id);
      if (typeDivider == null) {
        break missingId;
      }

      // The root is cast only now, after all fourteen lookups have passed.
      return new MembershipPaymentBinding((RelativeLayout) rootView, checkoutButton, alipayRadio,
          wxpayRadio, paymentGroup, couponText, orderExpText, orderIdText, paymentMethodText,
          priceText, typeText, finalPriceText, couponDivider, titleDivider, typeDivider);
    }
    // getResourceName yields package:type/entry text, so a missing rdg_payment makes the message
    // end with id/rdg_payment.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
