/*
 * Exposes the fragment_book_setting_selection layout as typed fields: a content container, four
 * radio options with a selection group, a confirm text and two plain views kept as option3Divider
 * and option4Divider. inflate creates the view tree and hands its root to bind. bind looks up each
 * required id in turn and either builds the binding or throws, naming the first absent id. The
 * root is held twice, as the private rootView returned by getRoot and as the public rootLayout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.beldedex.neatreader.r2.main.R;

public final class FragmentBookSettingSelectionBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final LinearLayout contentContainer;

  @NonNull
  public final RadioButton option1Radio;

  @NonNull
  public final RadioButton option2Radio;

  @NonNull
  public final RadioButton option3Radio;

  @NonNull
  public final RadioButton option4Radio;

  @NonNull
  public final RadioGroup selectionGroup;

  @NonNull
  public final TextView confirmView;

  /**
   * Typed as plain View, so any view class declared under v_option3 is accepted; bind only checks
   * that it is present.
   */
  @NonNull
  public final View option3Divider;

  @NonNull
  public final View option4Divider;

  private FragmentBookSettingSelectionBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout rootLayout,
      @NonNull LinearLayout contentContainer, @NonNull RadioButton option1Radio,
      @NonNull RadioButton option2Radio, @NonNull RadioButton option3Radio,
      @NonNull RadioButton option4Radio, @NonNull RadioGroup selectionGroup,
      @NonNull TextView confirmView, @NonNull View option3Divider, @NonNull View option4Divider) {
    this.rootView = rootView;
    this.rootLayout = rootLayout;
    this.contentContainer = contentContainer;
    this.option1Radio = option1Radio;
    this.option2Radio = option2Radio;
    this.option3Radio = option3Radio;
    this.option4Radio = option4Radio;
    this.selectionGroup = selectionGroup;
    this.confirmView = confirmView;
    this.option3Divider = option3Divider;
    this.option4Divider = option4Divider;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBookSettingSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given to the inflater only for layout params, so bind always receives the
    // inflated root rather than the parent. When attachToParent is true, parent has to be non-null
    // for the addView call below.
    View root = inflater.inflate(R.layout.fragment_book_setting_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBookSettingSelectionBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // A root of any type other than LinearLayout throws ClassCastException here, before any id
      // is checked.
      LinearLayout rootLayout = (LinearLayout) rootView;

      // ll_content_container and tv_confirm are the same R.id values the font settings binding
      // uses. Each lookup searches only below the root it is given, so the two bindings do not
      // interfere.
      id = R.id.ll_content_container;
      LinearLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.rbtn_option1;
      RadioButton option1Radio = ViewBindings.findChildViewById(rootView, id);
      if (option1Radio == null) {
        break missingId;
      }

      id = R.id.rbtn_option2;
      RadioButton option2Radio = ViewBindings.findChildViewById(rootView, id);
      if (option2Radio == null) {
        break missingId;
      }

      id = R.id.rbtn_option3;
      RadioButton option3Radio = ViewBindings.findChildViewById(rootView, id);
      if (option3Radio == null) {
        break missingId;
      }

      id = R.id.rbtn_option4;
      RadioButton option4Radio = ViewBindings.findChildViewById(rootView, id);
      if (option4Radio == null) {
        break missingId;
      }

      id = R.id.rgp_selection;
      RadioGroup selectionGroup = ViewBindings.findChildViewById(rootView, id);
      if (selectionGroup == null) {
        break missingId;
      }

      id = R.id.tv_confirm;
      TextView confirmView = ViewBindings.findChildViewById(rootView, id);
      if (confirmView == null) {
        break missingId;
      }

      // The dividers are checked last. A layout missing only v_option3 and v_option4 reports
      // v_option3, and reports it only after all seven earlier lookups have passed.
      id = R.id.v_option3;
      View option3Divider = ViewBindings.findChildViewById(rootView, id);
      if (option3Divider == null) {
        break missingId;
      }

      id = R.id.v_option4;
      View option4Divider = ViewBindings.findChildViewById(rootView, id);
      if (option4Divider == null) {
        break missingId;
      }

      return new FragmentBookSettingSelectionBinding(rootLayout, rootLayout, contentContainer,
          option1Radio, option2Radio, option3Radio, option4Radio, selectionGroup, confirmView,
          option3Divider, option4Divider);
    }
    // Reached only through a break. id then holds the value assigned just before the failed
    // lookup, for example R.id.rgp_selection when the group is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
