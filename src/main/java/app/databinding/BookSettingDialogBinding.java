/*
 * Binds the dialog_book_setting layout, rooted at a RelativeLayout, to twenty-four child views.
 * These are ten radio buttons (font size minus and plus, font family, more, brightness default and
 * five theme buttons), a ColorPickerRadioButton, two radio groups, a seek bar, four text views and
 * six plain views. inflate builds the tree and hands its root to bind, which looks each view up by
 * id and returns a binding only when all of them are present, so every public field is non-null.
 * The fields are final, so a binding keeps pointing at the views it was built with.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.beldedex.neatreader.r2.main.R;
import com.beldedex.neatreader.r2.view.ColorPickerRadioButton;
import com.beldedex.neatreader.r2.view.ResizeableRadioButton;

public final class BookSettingDialogBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * This field is bound to the id picker_line_space, not to an id named after the field.
   */
  @NonNull
  public final ColorPickerRadioButton colorPicker;

  @NonNull
  public final RadioButton brightnessDefaultButton;

  /**
   * Typed as ResizeableRadioButton, like moreButton, so the view with id rbtn_font_family must be
   * that class or a subclass, or bind throws ClassCastException.
   */
  @NonNull
  public final ResizeableRadioButton fontFamilyButton;

  @NonNull
  public final RadioButton fontSizeMinsButton;

  @NonNull
  public final RadioButton fontSizePlusButton;

  @NonNull
  public final ResizeableRadioButton moreButton;

  @NonNull
  public final RadioButton themeBrownButton;

  @NonNull
  public final RadioButton themeDarkButton;

  @NonNull
  public final RadioButton themeGrayButton;

  @NonNull
  public final RadioButton themeGreenButton;

  @NonNull
  public final RadioButton themeWhiteButton;

  /**
   * The two RadioGroup fields are bound separately from the buttons inside them, and bind does not
   * check which buttons a group contains.
   */
  @NonNull
  public final RadioGroup fontSizeGroup;

  @NonNull
  public final RadioGroup themeGroup;

  @NonNull
  public final SeekBar brightnessBar;

  @NonNull
  public final TextView brightnessText;

  @NonNull
  public final TextView fontFamilyText;

  @NonNull
  public final TextView fontSizeText;

  @NonNull
  public final TextView lineSpaceText;

  /**
   * The six View fields are looked up without a narrower type, so any view class carrying these
   * ids is accepted.
   */
  @NonNull
  public final View brightnessDivider;

  @NonNull
  public final View fontFamilyDivider;

  @NonNull
  public final View fontSizeDivider;

  @NonNull
  public final View moreDivider;

  @NonNull
  public final View premiumCheckDivider;

  @NonNull
  public final View themeDivider;

  /**
   * The constructor is private, so instances come only from bind, which has already confirmed that
   * every argument was found.
   */
  private BookSettingDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull ColorPickerRadioButton colorPicker,
      @NonNull RadioButton brightnessDefaultButton,
      @NonNull ResizeableRadioButton fontFamilyButton, @NonNull RadioButton fontSizeMinsButton,
      @NonNull RadioButton fontSizePlusButton, @NonNull ResizeableRadioButton moreButton,
      @NonNull RadioButton themeBrownButton, @NonNull RadioButton themeDarkButton,
      @NonNull RadioButton themeGrayButton, @NonNull RadioButton themeGreenButton,
      @NonNull RadioButton themeWhiteButton, @NonNull RadioGroup fontSizeGroup,
      @NonNull RadioGroup themeGroup, @NonNull SeekBar brightnessBar,
      @NonNull TextView brightnessText, @NonNull TextView fontFamilyText,
      @NonNull TextView fontSizeText, @NonNull TextView lineSpaceText,
      @NonNull View brightnessDivider, @NonNull View fontFamilyDivider,
      @NonNull View fontSizeDivider, @NonNull View moreDivider,
      @NonNull View premiumCheckDivider, @NonNull View themeDivider) {
    this.rootView = rootView;
    this.colorPicker = colorPicker;
    this.brightnessDefaultButton = brightnessDefaultButton;
    this.fontFamilyButton = fontFamilyButton;
    this.fontSizeMinsButton = fontSizeMinsButton;
    this.fontSizePlusButton = fontSizePlusButton;
    this.moreButton = moreButton;
    this.themeBrownButton = themeBrownButton;
    this.themeDarkButton = themeDarkButton;
    this.themeGrayButton = themeGrayButton;
    this.themeGreenButton = themeGreenButton;
    this.themeWhiteButton = themeWhiteButton;
    this.fontSizeGroup = fontSizeGroup;
    this.themeGroup = themeGroup;
    this.brightnessBar = brightnessBar;
    this.brightnessText = brightnessText;
    this.fontFamilyText = fontFamilyText;
    this.fontSizeText = fontSizeText;
    this.lineSpaceText = lineSpaceText;
    this.brightnessDivider = brightnessDivider;
    this.fontFamilyDivider = fontFamilyDivider;
    this.fontSizeDivider = fontSizeDivider;
    this.moreDivider = moreDivider;
    this.premiumCheckDivider = premiumCheckDivider;
    this.themeDivider = themeDivider;
  }

  /**
   * Returns the same RelativeLayout that bind received, and every field above was found below it.
   */
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BookSettingDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets false, so the root receives parent's layout parameters without being
    // attached. Attachment, if asked for, follows and needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_book_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BookSettingDialogBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores the id before looking it up, so after a break id identifies the failing
    // view. The lookups run in the same order as the fields, which is also sorted by id name.
    missingId: {
      id = R.id.picker_line_space;
      // The picker is the first lookup, so a root with none of these children reports
      // picker_line_space.
      ColorPickerRadioButton colorPicker = ViewBindings.findChildViewById(rootView, id);
      if (colorPicker == null) {
        break missingId;
      }

      id = R.id.rbtn_brightness_default;
      RadioButton brightnessDefaultButton = ViewBindings.findChildViewById(rootView, id);
      if (brightnessDefaultButton == null) {
        break missingId;
      }

      id = R.id.rbtn_font_family;
      ResizeableRadioButton fontFamilyButton = ViewBindings.findChildViewById(rootView, id);
      if (fontFamilyButton == null) {
        break missingId;
      }

      id = R.id.rbtn_font_size_mins;
      RadioButton fontSizeMinsButton = ViewBindings.findChildViewById(rootView, id);
      if (fontSizeMinsButton == null) {
        break missingId;
      }

      id = R.id.rbtn_font_size_plus;
      RadioButton fontSizePlusButton = ViewBindings.findChildViewById(rootView, id);
      if (fontSizePlusButton == null) {
        break missingId;
      }

      id = R.id.rbtn_more;
      ResizeableRadioButton moreButton = ViewBindings.findChildViewById(rootView, id);
      if (moreButton == null) {
        break missingId;
      }

      id = R.id.rbtn_theme_brown;
      RadioButton themeBrownButton = ViewBindings.findChildViewById(rootView, id);
      if (themeBrownButton == null) {
        break missingId;
      }

      id = R.id.rbtn_theme_dark;
      RadioButton themeDarkButton = ViewBindings.findChildViewById(rootView, id);
      if (themeDarkButton == null) {
        break missingId;
      }

      id = R.id.rbtn_theme_gray;
      RadioButton themeGrayButton = ViewBindings.findChildViewById(rootView, id);
      if (themeGrayButton == null) {
        break missingId;
      }

      id = R.id.rbtn_theme_green;
      RadioButton themeGreenButton = ViewBindings.findChildViewById(rootView, id);
      if (themeGreenButton == null) {
        break missingId;
      }

      id = R.id.rbtn_theme_white;
      RadioButton themeWhiteButton = ViewBindings.findChildViewById(rootView, id);
      if (themeWhiteButton == null) {
        break missingId;
      }

      id = R.id.rgp_font_size;
      RadioGroup fontSizeGroup = ViewBindings.findChildViewById(rootView, id);
      if (fontSizeGroup == null) {
        break missingId;
      }

      // Worked case: if only rgp_theme is absent, the twelve lookups before it succeed, this
      // thirteenth one returns null, and the break leaves id at rgp_theme for the message below.
      id = R.id.rgp_theme;
      RadioGroup themeGroup = ViewBindings.findChildViewById(rootView, id);
      if (themeGroup == null) {
        break missingId;
      }

      id = R.id.sb_brightness;
      SeekBar brightnessBar = ViewBindings.findChildViewById(rootView, id);
      if (brightnessBar == null) {
        break missingId;
      }

      id = R.id.tv_brightness;
      TextView brightnessText = ViewBindings.findChildViewById(rootView, id);
      if (brightnessText == null) {
        break missingId;
      }

      id = R.id.tv_font_family;
      TextView fontFamilyText = ViewBindings.findChildViewById(rootView, id);
      if (fontFamilyText == null) {
        break missingId;
      }

      id = R.id.tv_font_size;
      TextView fontSizeText = ViewBindings.findChildViewById(rootView, id);
      if (fontSizeText == null) {
        break missingId;
      }

      id = R.id.tv_line_space;
      TextView lineSpaceText = ViewBindings.findChildViewById(rootView, id);
      if (lineSpaceText == null) {
        break missingId;
      }

      // From here on the lookups use the plain View type, so they can fail only when the id is
      // absent, never because of the view's class.
      id = R.id.v_brightness;
      View brightnessDivider = ViewBindings.findChildViewById(rootView, id);
      if (brightnessDivider == null) {
        break missingId;
      }

      id = R.id.v_font_family;
      View fontFamilyDivider = ViewBindings.findChildViewById(rootView, id);
      if (fontFamilyDivider == null) {
        break missingId;
      }

      id = R.id.v_font_size;
      View fontSizeDivider = ViewBindings.findChildViewById(rootView, id);
      if (fontSizeDivider == null) {
        break missingId;
      }

      id = R.id.v_more;
      View moreDivider = ViewBindings.findChildViewById(rootView, id);
      if (moreDivider == null) {
        break missingId;
      }

      id = R.id.v_premium_check;
      View premiumCheckDivider = ViewBindings.findChildViewById(rootView, id);
      if (premiumCheckDivider == null) {
        break missingId;
      }

      id = R.id.v_theme;
      View themeDivider = ViewBindings.findChildViewById(rootView, id);
      if (themeDivider == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout only after all twenty-four lookups pass, so a wrong
      // root class shows up as ClassCastException rather than as a missing-id message.
      return new BookSettingDialogBinding((RelativeLayout) rootView, colorPicker,
          brightnessDefaultButton, fontFamilyButton, fontSizeMinsButton, fontSizePlusButton,
          moreButton, themeBrownButton, themeDarkButton, themeGrayButton, themeGreenButton,
          themeWhiteButton, fontSizeGroup, themeGroup, brightnessBar, brightnessText, fontFamilyText,
          fontSizeText, lineSpaceText, brightnessDivider, fontFamilyDivider, fontSizeDivider,
          moreDivider, premiumCheckDivider, themeDivider);
    }
    // Only a break reaches this line. getResourceName turns the stored numeric id into a readable
    // package:id/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
