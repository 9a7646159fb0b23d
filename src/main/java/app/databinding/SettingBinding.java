/*
 * Binds a settings layout with a server choice group, a language choice group, their radio buttons
 * and a confirm label under a LinearLayout root. inflate builds the tree and calls bind, which
 * requires all eight views in a fixed order and throws naming the first missing id. Besides the
 * public fields, a set of getters returns the same view objects under other names.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.beldedex.neatreader.r2.main.R;
import com.beldedex.neatreader.r2.view.ResizeableRadioButton;

/**
 * View Binding helper class for layout/fragment_setting.xml.
 */
public final class SettingBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * bind's generic lookup returns the ResizeableRadioButton type directly. A view with this id of
   * another class therefore fails with ClassCastException at the assignment in bind.
   */
  @NonNull
  public final ResizeableRadioButton rbtnChinaServer;

  @NonNull
  public final ResizeableRadioButton rbtnIntlServer;

  @NonNull
  public final ResizeableRadioButton rbtnLanChineseSimplified;

  @NonNull
  public final ResizeableRadioButton rbtnLanEnglish;

  @NonNull
  public final ResizeableRadioButton rbtnLanSpanish;

  @NonNull
  public final RadioGroup rdGroupLanguage;

  @NonNull
  public final RadioGroup rdGroupServer;

  @NonNull
  public final TextView tvConfirm;

  private SettingBinding(@NonNull LinearLayout rootView, @NonNull ResizeableRadioButton rbtnChinaServer,
      @NonNull ResizeableRadioButton rbtnIntlServer,
      @NonNull ResizeableRadioButton rbtnLanChineseSimplified,
      @NonNull ResizeableRadioButton rbtnLanEnglish, @NonNull ResizeableRadioButton rbtnLanSpanish,
      @NonNull RadioGroup rdGroupLanguage, @NonNull RadioGroup rdGroupServer,
      @NonNull TextView tvConfirm) {
    this.rootView = rootView;
    this.rbtnChinaServer = rbtnChinaServer;
    this.rbtnIntlServer = rbtnIntlServer;
    this.rbtnLanChineseSimplified = rbtnLanChineseSimplified;
    this.rbtnLanEnglish = rbtnLanEnglish;
    this.rbtnLanSpanish = rbtnLanSpanish;
    this.rdGroupLanguage = rdGroupLanguage;
    this.rdGroupServer = rdGroupServer;
    this.tvConfirm = tvConfirm;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  // The names SettingFragment reads these views by.
  public RadioGroup getServerGroup() { return rdGroupServer; }
  /**
   * Each getter returns the field itself, so calls on the result and on the public field act on
   * the same view; no lookup happens here.
   */
  public RadioGroup getLanguageGroup() { return rdGroupLanguage; }
  public ResizeableRadioButton getChinaServerButton() { return rbtnChinaServer; }
  public ResizeableRadioButton getIntlServerButton() { return rbtnIntlServer; }
  public ResizeableRadioButton getLanChineseSimplifiedButton() { return rbtnLanChineseSimplified; }
  public ResizeableRadioButton getLanEnglishButton() { return rbtnLanEnglish; }
  public ResizeableRadioButton getLanSpanishButton() { return rbtnLanSpanish; }
  public TextView getConfirmText() { return tvConfirm; }

  @NonNull
  public static SettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Supplying parent while passing false makes the inflater create layout parameters for it
    // without attaching. Attaching then happens only through addView when asked.
    View root = inflater.inflate(R.layout.fragment_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The order of these checks decides which id the exception names when several are missing:
      // rbtn_china_server is checked first and tv_confirm last.
      id = R.id.rbtn_china_server;
      ResizeableRadioButton rbtnChinaServer = ViewBindings.findChildViewById(rootView, id);
      if (rbtnChinaServer == null) {
        break missingId;
      }

      id = R.id.rbtn_intl_server;
      ResizeableRadioButton rbtnIntlServer = ViewBindings.findChildViewById(rootView, id);
      if (rbtnIntlServer == null) {
        break missingId;
      }

      id = R.id.rbtn_lan_chinese_simplified;
      ResizeableRadioButton rbtnLanChineseSimplified = ViewBindings.findChildViewById(rootView, id);
      if (rbtnLanChineseSimplified == null) {
        break missingId;
      }

      id = R.id.rbtn_lan_english;
      ResizeableRadioButton rbtnLanEnglish = ViewBindings.findChildViewById(rootView, id);
      if (rbtnLanEnglish == null) {
        break missingId;
      }

      id = R.id.rbtn_lan_spanish;
      ResizeableRadioButton rbtnLanSpanish = ViewBindings.findChildViewById(rootView, id);
      if (rbtnLanSpanish == null) {
        break missingId;
      }

      // The groups are looked up after their buttons, so a layout missing both a group and a
      // button reports the button.
      id = R.id.rd_group_language;
      RadioGroup rdGroupLanguage = ViewBindings.findChildViewById(rootView, id);
      if (rdGroupLanguage == null) {
        break missingId;
      }

      id = R.id.rd_group_server;
      RadioGroup rdGroupServer = ViewBindings.findChildViewById(rootView, id);
      if (rdGroupServer == null) {
        break missingId;
      }

      id = R.id.tv_confirm;
      TextView tvConfirm = ViewBindings.findChildViewById(rootView, id);
      if (tvConfirm == null) {
        break missingId;
      }

      // Every argument here passed its null check, matching the NonNull annotations on the fields.
      // The root cast throws if the layout root is not a LinearLayout.
      return new SettingBinding((LinearLayout) rootView, rbtnChinaServer, rbtnIntlServer,
          rbtnLanChineseSimplified, rbtnLanEnglish, rbtnLanSpanish, rdGroupLanguage, rdGroupServer,
          tvConfirm);
    }
    // id still holds the failed lookup's value when control leaves the labeled block, so the
    // message identifies that view by resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
