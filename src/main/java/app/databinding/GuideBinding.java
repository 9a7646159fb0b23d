/*
 * Gives typed access to the activity_guide layout: two radio buttons, their group, a confirm
 * button and the root layout. inflate creates the tree without attaching it, adds it to the parent
 * only when asked, then calls bind. bind checks each required child in turn and throws a
 * NullPointerException naming the first one that is absent.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.viewbinding.ViewBindings;
import com.beldedex.neatreader.r2.main.R;
import com.beldedex.neatreader.r2.view.ResizeableRadioButton;

public final class GuideBinding {
  private final LinearLayout rootView;

  public final ResizeableRadioButton cnRadio;

  public final ResizeableRadioButton intlRadio;

  public final RadioGroup languageGroup;

  public final Button confirmButton;

  public final LinearLayout contentLayout;

  private GuideBinding(LinearLayout rootView, ResizeableRadioButton cnRadio,
      ResizeableRadioButton intlRadio, RadioGroup languageGroup,
      Button confirmButton, LinearLayout contentLayout) {
    this.rootView = rootView;
    this.cnRadio = cnRadio;
    this.intlRadio = intlRadio;
    this.languageGroup = languageGroup;
    this.confirmButton = confirmButton;
    this.contentLayout = contentLayout;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static GuideBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static GuideBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_guide, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static GuideBinding bind(View rootView) {
    // A missing child view breaks out with its id for the error message.
    int id;
    missingId: {
      // This is the root itself, cast before any lookup, so a root of another class throws
      // ClassCastException rather than the missing-view error.
      LinearLayout contentLayout = (LinearLayout) rootView;

      // id is set before each lookup so that, on a break, it still holds the id of the view that
      // was not found.
      id = R.id.rbtn_cn;
      ResizeableRadioButton cnRadio = ViewBindings.findChildViewById(rootView, id);
      if (cnRadio == null) {
        break missingId;
      }

      id = R.id.rbtn_intl;
      ResizeableRadioButton intlRadio = ViewBindings.findChildViewById(rootView, id);
      if (intlRadio == null) {
        break missingId;
      }

      id = R.id.rgp_language_group;
      RadioGroup languageGroup = ViewBindings.findChildViewById(rootView, id);
      if (languageGroup == null) {
        break missingId;
      }

      id = R.id.tv_confirm;
      Button confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      // rootView fills both the root slot and the contentLayout slot.
      return new GuideBinding((LinearLayout) rootView, cnRadio, intlRadio, languageGroup,
          confirmButton, contentLayout);
    }
    // getResourceName gives package:type/entry text, so a missing tv_confirm makes the message end
    // with id/tv_confirm.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
