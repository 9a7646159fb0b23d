/*
 * Holds direct references to the views of the login layout, so callers use fields instead of
 * repeated id lookups. inflate builds the layout from fragment_login, can add it to a parent, and
 * then passes it to bind. bind looks up fourteen children in a fixed order, from the login button
 * to the second divider. It throws as soon as one is absent, so a returned binding has no null
 * field. The root itself is not looked up by id; it is cast to ConstraintLayout and exposed only
 * through getRoot.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.beldedex.neatreader.r2.main.R;

public final class LoginBinding {
  @NonNull
  private final ConstraintLayout rootLayout;

  @NonNull
  public final Button loginButton;

  @NonNull
  public final AppCompatCheckBox agreementCheckBox;

  @NonNull
  public final EditText emailInput;

  @NonNull
  public final EditText passwordInput;

  @NonNull
  public final ImageView closeIcon;

  @NonNull
  public final Space spacer;

  @NonNull
  public final TextView accountHeader;

  @NonNull
  public final TextView agreementText;

  @NonNull
  public final TextView existingUserText;

  @NonNull
  public final TextView forgetPasswordText;

  @NonNull
  public final TextView logActionText;

  @NonNull
  public final TextView thirdPartyText;

  @NonNull
  public final View divider1;

  @NonNull
  public final View divider2;

  private LoginBinding(@NonNull ConstraintLayout rootLayout, @NonNull Button loginButton,
      @NonNull AppCompatCheckBox agreementCheckBox, @NonNull EditText emailInput,
      @NonNull EditText passwordInput, @NonNull ImageView closeIcon, @NonNull Space spacer,
      @NonNull TextView accountHeader, @NonNull TextView agreementText,
      @NonNull TextView existingUserText, @NonNull TextView forgetPasswordText,
      @NonNull TextView logActionText, @NonNull TextView thirdPartyText, @NonNull View divider1,
      @NonNull View divider2) {
    this.rootLayout = rootLayout;
    this.loginButton = loginButton;
    this.agreementCheckBox = agreementCheckBox;
    this.emailInput = emailInput;
    this.passwordInput = passwordInput;
    this.closeIcon = closeIcon;
    this.spacer = spacer;
    this.accountHeader = accountHeader;
    this.agreementText = agreementText;
    this.existingUserText = existingUserText;
    this.forgetPasswordText = forgetPasswordText;
    this.logActionText = logActionText;
    this.thirdPartyText = thirdPartyText;
    this.divider1 = divider1;
    this.divider2 = divider2;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static LoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent supplies layout parameters here, while false leaves attaching to the explicit
    // addView call below.
    View root = inflater.inflate(R.layout.fragment_login, parent, false);
    // A null parent with attachToParent true makes addView throw a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginBinding bind(@NonNull View rootView) {
    // The id of the view being looked up is kept so a missing one can be reported by name.
    int id;
    // Each failed lookup breaks out of this labelled block to the shared error path after it.
    // Falling off the end is therefore impossible, because the block always ends in either the
    // return or a break.
    missingId: {
      id = R.id.btn_go_login;
      Button loginButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.cbx_agreement;
      AppCompatCheckBox agreementCheckBox = (AppCompatCheckBox) ViewBindings.findChildViewById(rootView, id);
      if (agreementCheckBox == null) {
        break missingId;
      }

      id = R.id.edt_email;
      EditText emailInput = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (emailInput == null) {
        break missingId;
      }

      id = R.id.edt_pwd;
      EditText passwordInput = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (passwordInput == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView closeIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (closeIcon == null) {
        break missingId;
      }

      id = R.id.space;
      // The cast means a view with this id that is not a Space throws ClassCastException, not the
      // missing-view error.
      Space spacer = (Space) ViewBindings.findChildViewById(rootView, id);
      if (spacer == null) {
        break missingId;
      }

      id = R.id.tv_account_header;
      TextView accountHeader = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (accountHeader == null) {
        break missingId;
      }

      id = R.id.tv_agreement;
      TextView agreementText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (agreementText == null) {
        break missingId;
      }

      id = R.id.tv_existing_user;
      TextView existingUserText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (existingUserText == null) {
        break missingId;
      }

      id = R.id.tv_forget_pwd;
      TextView forgetPasswordText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (forgetPasswordText == null) {
        break missingId;
      }

      id = R.id.tv_log_action;
      TextView logActionText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (logActionText == null) {
        break missingId;
      }

      id = R.id.tv_third_party;
      TextView thirdPartyText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (thirdPartyText == null) {
        break missingId;
      }

      // Both dividers are taken as plain View, so any widget type carrying these ids is accepted
      // without a cast.
      id = R.id.v_divider1;
      View divider1 = ViewBindings.findChildViewById(rootView, id);
      if (divider1 == null) {
        break missingId;
      }

      id = R.id.v_divider2;
      View divider2 = ViewBindings.findChildViewById(rootView, id);
      if (divider2 == null) {
        break missingId;
      }

      // The root is cast without an id lookup, so a layout whose root is not a ConstraintLayout
      // fails here with ClassCastException.
      return new LoginBinding((ConstraintLayout) rootView, loginButton, agreementCheckBox,
          emailInput, passwordInput, closeIcon, spacer, accountHeader, agreementText,
          existingUserText, forgetPasswordText, logActionText, thirdPartyText, divider1, divider2);
    }
    // Because lookups run in order, id names the first absent view. For example, if edt_pwd is
    // missing, the message reports edt_pwd even when later views such as iv_close are also
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
