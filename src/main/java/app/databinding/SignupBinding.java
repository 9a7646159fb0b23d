/*
 * Binds a sign-up form with email and two password fields, an agreement checkbox and label, a
 * close icon, a spacer and several text views under a ConstraintLayout root. inflate builds the
 * view tree and calls bind, which demands all eleven child views one after another and throws
 * naming the first missing id. The binding is created only once every lookup succeeds, so all its
 * fields are non-null.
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

/**
 * View Binding helper class for layout/fragment_signup.xml.
 */
public final class SignupBinding {
  /**
   * Typed as ConstraintLayout; the cast in bind on the returned root is the only place this type
   * is enforced.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnUnLoginGoSignup;

  @NonNull
  public final AppCompatCheckBox cbxAgreement;

  @NonNull
  public final EditText edtSignupEmail;

  @NonNull
  public final EditText edtSignupPassword;

  @NonNull
  public final EditText edtSignupPasswordConfirm;

  @NonNull
  public final ImageView ivClose;

  /**
   * Even a Space with no content is required, so removing it from the layout makes bind throw.
   */
  @NonNull
  public final Space space;

  @NonNull
  public final TextView tvAccountHeader;

  @NonNull
  public final TextView tvAgreement;

  @NonNull
  public final TextView tvLogAction;

  @NonNull
  public final TextView tvNewuser;

  private SignupBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnUnLoginGoSignup,
      @NonNull AppCompatCheckBox cbxAgreement, @NonNull EditText edtSignupEmail,
      @NonNull EditText edtSignupPassword, @NonNull EditText edtSignupPasswordConfirm,
      @NonNull ImageView ivClose, @NonNull Space space, @NonNull TextView tvAccountHeader,
      @NonNull TextView tvAgreement, @NonNull TextView tvLogAction, @NonNull TextView tvNewuser) {
    this.rootView = rootView;
    this.btnUnLoginGoSignup = btnUnLoginGoSignup;
    this.cbxAgreement = cbxAgreement;
    this.edtSignupEmail = edtSignupEmail;
    this.edtSignupPassword = edtSignupPassword;
    this.edtSignupPasswordConfirm = edtSignupPasswordConfirm;
    this.ivClose = ivClose;
    this.space = space;
    this.tvAccountHeader = tvAccountHeader;
    this.tvAgreement = tvAgreement;
    this.tvLogAction = tvLogAction;
    this.tvNewuser = tvNewuser;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SignupBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The false flag keeps the inflater from attaching, so the single addView below is the only
    // attach. Passing true while parent is null fails at that call.
    View root = inflater.inflate(R.layout.fragment_signup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SignupBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run in field order, and the first null result breaks out with id still set to that
      // view's resource id.
      id = R.id.btn_un_login_go_signup;
      Button btnUnLoginGoSignup = ViewBindings.findChildViewById(rootView, id);
      if (btnUnLoginGoSignup == null) {
        break missingId;
      }

      id = R.id.cbx_agreement;
      AppCompatCheckBox cbxAgreement = ViewBindings.findChildViewById(rootView, id);
      if (cbxAgreement == null) {
        break missingId;
      }

      id = R.id.edt_signup_email;
      EditText edtSignupEmail = ViewBindings.findChildViewById(rootView, id);
      if (edtSignupEmail == null) {
        break missingId;
      }

      id = R.id.edt_signup_password;
      EditText edtSignupPassword = ViewBindings.findChildViewById(rootView, id);
      if (edtSignupPassword == null) {
        break missingId;
      }

      id = R.id.edt_signup_password_confirm;
      EditText edtSignupPasswordConfirm = ViewBindings.findChildViewById(rootView, id);
      if (edtSignupPasswordConfirm == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.space;
      Space space = ViewBindings.findChildViewById(rootView, id);
      if (space == null) {
        break missingId;
      }

      id = R.id.tv_account_header;
      TextView tvAccountHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvAccountHeader == null) {
        break missingId;
      }

      id = R.id.tv_agreement;
      TextView tvAgreement = ViewBindings.findChildViewById(rootView, id);
      if (tvAgreement == null) {
        break missingId;
      }

      id = R.id.tv_log_action;
      TextView tvLogAction = ViewBindings.findChildViewById(rootView, id);
      if (tvLogAction == null) {
        break missingId;
      }

      id = R.id.tv_newuser;
      TextView tvNewuser = ViewBindings.findChildViewById(rootView, id);
      if (tvNewuser == null) {
        break missingId;
      }

      // Each local was checked for null above, so each is non-null here. The root cast throws
      // ClassCastException if the layout's root is not a ConstraintLayout.
      return new SignupBinding((ConstraintLayout) rootView, btnUnLoginGoSignup, cbxAgreement,
          edtSignupEmail, edtSignupPassword, edtSignupPasswordConfirm, ivClose, space,
          tvAccountHeader, tvAgreement, tvLogAction, tvNewuser);
    }
    // The message is built from the resource name of the id, not the number, so it names the
    // missing view as declared in resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
