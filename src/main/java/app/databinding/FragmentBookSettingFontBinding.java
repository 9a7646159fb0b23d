/*
 * Binds the views of the fragment_book_setting_font layout to typed final fields, so callers can
 * reach its ten required child views without doing lookups of their own. A caller either calls
 * inflate, which creates the view tree and hands the new root to bind, or passes an existing root
 * straight to bind. bind fetches each child by id in a fixed order and builds the object only when
 * every lookup succeeds. Otherwise it throws, naming the first id it could not find.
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

public final class FragmentBookSettingFontBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Holds the same LinearLayout as the private rootView, because bind passes its single cast of
   * the root for both parameters.
   */
  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final LinearLayout contentContainer;

  @NonNull
  public final RadioButton defaultRadio;

  @NonNull
  public final RadioButton fontDefaultRadio;

  @NonNull
  public final RadioButton fontOption1Radio;

  @NonNull
  public final RadioButton fontOption2Radio;

  @NonNull
  public final RadioButton fontOption3Radio;

  @NonNull
  public final RadioButton fontOption4Radio;

  @NonNull
  public final RadioGroup fontFamilyGroup;

  @NonNull
  public final RadioGroup fontFamilyDefaultGroup;

  @NonNull
  public final TextView confirmView;

  /**
   * Private, so instances come only from bind, and only after every lookup there has returned a
   * non-null view.
   */
  private FragmentBookSettingFontBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout rootLayout,
      @NonNull LinearLayout contentContainer, @NonNull RadioButton defaultRadio,
      @NonNull RadioButton fontDefaultRadio, @NonNull RadioButton fontOption1Radio,
      @NonNull RadioButton fontOption2Radio, @NonNull RadioButton fontOption3Radio,
      @NonNull RadioButton fontOption4Radio, @NonNull RadioGroup fontFamilyGroup,
      @NonNull RadioGroup fontFamilyDefaultGroup, @NonNull TextView confirmView) {
    this.rootView = rootView;
    this.rootLayout = rootLayout;
    this.contentContainer = contentContainer;
    this.defaultRadio = defaultRadio;
    this.fontDefaultRadio = fontDefaultRadio;
    this.fontOption1Radio = fontOption1Radio;
    this.fontOption2Radio = fontOption2Radio;
    this.fontOption3Radio = fontOption3Radio;
    this.fontOption4Radio = fontOption4Radio;
    this.fontFamilyGroup = fontFamilyGroup;
    this.fontFamilyDefaultGroup = fontFamilyDefaultGroup;
    this.confirmView = confirmView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBookSettingFontBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, so the parent only supplies layout params for the
    // root and the inflater returns the root itself rather than the parent. Attaching is then done
    // by hand, and only when asked. With attachToParent true, parent must not be null, because
    // addView is called on it directly.
    View root = inflater.inflate(R.layout.fragment_book_setting_font, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs on the new root whether or not it was attached, so a layout missing a required id
    // fails here as well.
    return bind(root);
  }

  @NonNull
  public static FragmentBookSettingFontBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // The cast runs before any lookup, so a root that is not a LinearLayout fails with
      // ClassCastException instead of the missing-view error.
      LinearLayout rootLayout = (LinearLayout) rootView;

      // Each step stores its id before looking it up, and the steps run in this order. If both
      // rbtn_font_option2 and tv_confirm are absent, the error names rbtn_font_option2.
      id = R.id.ll_content_container;
      LinearLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.rbtn_default;
      RadioButton defaultRadio = ViewBindings.findChildViewById(rootView, id);
      if (defaultRadio == null) {
        break missingId;
      }

      id = R.id.rbtn_font_default;
      RadioButton fontDefaultRadio = ViewBindings.findChildViewById(rootView, id);
      if (fontDefaultRadio == null) {
        break missingId;
      }

      id = R.id.rbtn_font_option1;
      RadioButton fontOption1Radio = ViewBindings.findChildViewById(rootView, id);
      if (fontOption1Radio == null) {
        break missingId;
      }

      id = R.id.rbtn_font_option2;
      RadioButton fontOption2Radio = ViewBindings.findChildViewById(rootView, id);
      if (fontOption2Radio == null) {
        break missingId;
      }

      id = R.id.rbtn_font_option3;
      RadioButton fontOption3Radio = ViewBindings.findChildViewById(rootView, id);
      if (fontOption3Radio == null) {
        break missingId;
      }

      id = R.id.rbtn_font_option4;
      RadioButton fontOption4Radio = ViewBindings.findChildViewById(rootView, id);
      if (fontOption4Radio == null) {
        break missingId;
      }

      id = R.id.rgp_font_family;
      RadioGroup fontFamilyGroup = ViewBindings.findChildViewById(rootView, id);
      if (fontFamilyGroup == null) {
        break missingId;
      }

      id = R.id.rgp_font_family_default;
      RadioGroup fontFamilyDefaultGroup = ViewBindings.findChildViewById(rootView, id);
      if (fontFamilyDefaultGroup == null) {
        break missingId;
      }

      id = R.id.tv_confirm;
      TextView confirmView = ViewBindings.findChildViewById(rootView, id);
      if (confirmView == null) {
        break missingId;
      }

      // rootLayout appears twice because the root fills both the private rootView and the public
      // rootLayout field.
      return new FragmentBookSettingFontBinding(rootLayout, rootLayout, contentContainer,
          defaultRadio, fontDefaultRadio, fontOption1Radio, fontOption2Radio, fontOption3Radio,
          fontOption4Radio, fontFamilyGroup, fontFamilyDefaultGroup, confirmView);
    }
    // getResourceName turns the numeric id into its full resource name so the message is readable.
    // If rgp_font_family is absent, for example, the name ends in id/rgp_font_family.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
