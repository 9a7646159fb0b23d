/*
 * Exposes the fragment_info layout's eight entries, all typed as AutoCompleteTextView, through
 * final fields on a binding whose root is a LinearLayout. inflate inflates the layout, using the
 * parent only for layout params. It attaches the root if asked and hands it to bind. bind looks
 * each id up under the root in order and either returns the filled binding or throws a
 * NullPointerException carrying the resource name of the first id not found.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.beldedex.neatreader.r2.main.R;

public final class FragmentInfoBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Every view here is read as AutoCompleteTextView. A layout entry of another view type under one
   * of these ids makes bind throw ClassCastException instead of the missing-view error.
   */
  @NonNull
  public final AutoCompleteTextView caseNumberLabel;

  @NonNull
  public final AutoCompleteTextView aboutUsView;

  @NonNull
  public final AutoCompleteTextView contactView;

  @NonNull
  public final AutoCompleteTextView disableAccountView;

  @NonNull
  public final AutoCompleteTextView privacyPolicyView;

  @NonNull
  public final AutoCompleteTextView serverView;

  @NonNull
  public final AutoCompleteTextView userTermsView;

  @NonNull
  public final AutoCompleteTextView versionView;

  private FragmentInfoBinding(@NonNull LinearLayout rootView,
      @NonNull AutoCompleteTextView caseNumberLabel, @NonNull AutoCompleteTextView aboutUsView,
      @NonNull AutoCompleteTextView contactView, @NonNull AutoCompleteTextView disableAccountView,
      @NonNull AutoCompleteTextView privacyPolicyView, @NonNull AutoCompleteTextView serverView,
      @NonNull AutoCompleteTextView userTermsView, @NonNull AutoCompleteTextView versionView) {
    this.rootView = rootView;
    this.caseNumberLabel = caseNumberLabel;
    this.aboutUsView = aboutUsView;
    this.contactView = contactView;
    this.disableAccountView = disableAccountView;
    this.privacyPolicyView = privacyPolicyView;
    this.serverView = serverView;
    this.userTermsView = userTermsView;
    this.versionView = versionView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached returns the layout's own root for bind; the manual addView below needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentInfoBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // If only tv_server and tv_version are missing, five lookups succeed and the error names
      // tv_server, the earlier of the two.
      id = R.id.case_number_label;
      AutoCompleteTextView caseNumberLabel = ViewBindings.findChildViewById(rootView, id);
      if (caseNumberLabel == null) {
        break missingId;
      }

      id = R.id.tv_about_us;
      AutoCompleteTextView aboutUsView = ViewBindings.findChildViewById(rootView, id);
      if (aboutUsView == null) {
        break missingId;
      }

      id = R.id.tv_contact;
      AutoCompleteTextView contactView = ViewBindings.findChildViewById(rootView, id);
      if (contactView == null) {
        break missingId;
      }

      id = R.id.tv_disable_account;
      AutoCompleteTextView disableAccountView = ViewBindings.findChildViewById(rootView, id);
      if (disableAccountView == null) {
        break missingId;
      }

      id = R.id.tv_privacy_policy;
      AutoCompleteTextView privacyPolicyView = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicyView == null) {
        break missingId;
      }

      id = R.id.tv_server;
      AutoCompleteTextView serverView = ViewBindings.findChildViewById(rootView, id);
      if (serverView == null) {
        break missingId;
      }

      id = R.id.tv_user_terms;
      AutoCompleteTextView userTermsView = ViewBindings.findChildViewById(rootView, id);
      if (userTermsView == null) {
        break missingId;
      }

      id = R.id.tv_version;
      AutoCompleteTextView versionView = ViewBindings.findChildViewById(rootView, id);
      if (versionView == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after every lookup has passed.
      return new FragmentInfoBinding((LinearLayout) rootView, caseNumberLabel, aboutUsView,
          contactView, disableAccountView, privacyPolicyView, serverView, userTermsView,
          versionView);
    }
    // id still holds the value set just before the lookup that broke out of the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
