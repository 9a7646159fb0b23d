/*
 * Binds the fragment_membership_intro layout to typed fields: a join button, an intro container, a
 * progress layout with its bar, and an error text. Only the three-argument inflate exists, so
 * callers always pass a parent and an attach flag. It inflates the tree unattached, adds it to the
 * parent on request and delegates to bind. bind resolves the five children in order and throws on
 * the first one missing.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;
import com.beldedex.neatreader.r2.main.R;

public final class MembershipIntroBinding {
  private final RelativeLayout rootView;

  public final Button joinButton;

  public final FrameLayout introContainer;

  public final LinearLayout pgsLayout;

  public final ProgressBar progressBar;

  public final TextView errorText;

  private MembershipIntroBinding(RelativeLayout rootView, Button joinButton,
      FrameLayout introContainer, LinearLayout pgsLayout,
      ProgressBar progressBar, TextView errorText) {
    this.rootView = rootView;
    this.joinButton = joinButton;
    this.introContainer = introContainer;
    this.pgsLayout = pgsLayout;
    this.progressBar = progressBar;
    this.errorText = errorText;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  public static MembershipIntroBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // A non-null parent lets the inflater build the root's layout parameters. A null parent is
    // accepted when attachToParent is false, but true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_membership_intro, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static MembershipIntroBinding bind(View rootView) {
    // A missing child view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.btn_membership_join;
      Button joinButton = ViewBindings.findChildViewById(rootView, id);
      if (joinButton == null) {
        break missingId;
      }

      id = R.id.fl_intro_container;
      FrameLayout introContainer = ViewBindings.findChildViewById(rootView, id);
      if (introContainer == null) {
        break missingId;
      }

      id = R.id.ll_pgs;
      LinearLayout pgsLayout = ViewBindings.findChildViewById(rootView, id);
      if (pgsLayout == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tv_error_content;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      // The cast to RelativeLayout comes after every lookup, so a missing child is reported even
      // if the root's class is also wrong.
      return new MembershipIntroBinding((RelativeLayout) rootView, joinButton, introContainer,
          pgsLayout, progressBar, errorText);
    }
    // Reached only by a break. id still holds the id of the failed lookup, for example ll_pgs when
    // the first two children exist.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
