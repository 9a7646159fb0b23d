/*
 * Binds a user profile page with an avatar, nickname and membership texts, setting, about and
 * sign-out entries, and a title bar under a LinearLayout root. inflate creates the tree and calls
 * bind, which checks nine required views in order and throws naming the first missing id. A set of
 * getters exposes some of the same view objects under other names.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.beldedex.neatreader.r2.main.R;
import com.beldedex.neatreader.r2.view.CircleImageView;
import com.beldedex.neatreader.r2.view.TextViewDrawable;
import com.beldedex.neatreader.r2.view.TitleBarView;

/**
 * View Binding helper class for layout/fragment_user_manage.xml.
 */
public final class UserManageBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CircleImageView ivAvatar;

  /**
   * Several entries use TextViewDrawable and others plain TextView. The lookup's generic result is
   * type-checked only at assignment, so the layout must declare matching view classes.
   */
  @NonNull
  public final TextViewDrawable tvAbout;

  @NonNull
  public final TextView tvMemberInfo;

  @NonNull
  public final TextViewDrawable tvMembershipUpgradeLabel;

  @NonNull
  public final TextView tvMembershipUpgradeMain;

  @NonNull
  public final TextView tvNickName;

  @NonNull
  public final TextViewDrawable tvSetting;

  @NonNull
  public final TextViewDrawable tvSignOut;

  @NonNull
  public final TitleBarView viewTitleBar;

  private UserManageBinding(@NonNull LinearLayout rootView, @NonNull CircleImageView ivAvatar,
      @NonNull TextViewDrawable tvAbout, @NonNull TextView tvMemberInfo,
      @NonNull TextViewDrawable tvMembershipUpgradeLabel,
      @NonNull TextView tvMembershipUpgradeMain, @NonNull TextView tvNickName,
      @NonNull TextViewDrawable tvSetting, @NonNull TextViewDrawable tvSignOut,
      @NonNull TitleBarView viewTitleBar) {
    this.rootView = rootView;
    this.ivAvatar = ivAvatar;
    this.tvAbout = tvAbout;
    this.tvMemberInfo = tvMemberInfo;
    this.tvMembershipUpgradeLabel = tvMembershipUpgradeLabel;
    this.tvMembershipUpgradeMain = tvMembershipUpgradeMain;
    this.tvNickName = tvNickName;
    this.tvSetting = tvSetting;
    this.tvSignOut = tvSignOut;
    this.viewTitleBar = viewTitleBar;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  // The names ProfileFragment reads these views by.
  public CircleImageView getAvatarImage() { return ivAvatar; }
  /**
   * Getters hand back the fields unchanged. tvNickName and viewTitleBar have none and are reached
   * only through their public fields.
   */
  public TextView getMemberInfoText() { return tvMemberInfo; }
  public TextView getMembershipUpgradeMain() { return tvMembershipUpgradeMain; }
  public TextViewDrawable getMembershipUpgradeLabel() { return tvMembershipUpgradeLabel; }
  public TextViewDrawable getSignOutText() { return tvSignOut; }
  public TextViewDrawable getSettingText() { return tvSetting; }
  public TextViewDrawable getAboutText() { return tvAbout; }

  @NonNull
  public static UserManageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is created detached, with parent used only for layout parameters, then added by
    // hand when attachToParent is true, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.fragment_user_manage, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UserManageBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The avatar is checked first and the title bar last, so with several views missing the
      // exception reports the earliest one in this sequence.
      id = R.id.iv_avatar;
      CircleImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = R.id.tv_about;
      TextViewDrawable tvAbout = ViewBindings.findChildViewById(rootView, id);
      if (tvAbout == null) {
        break missingId;
      }

      id = R.id.tv_member_info;
      TextView tvMemberInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvMemberInfo == null) {
        break missingId;
      }

      // The label and the main text of the membership upgrade are separate views, and both are
      // required.
      id = R.id.tv_membership_upgrade_label;
      TextViewDrawable tvMembershipUpgradeLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvMembershipUpgradeLabel == null) {
        break missingId;
      }

      id = R.id.tv_membership_upgrade_main;
      TextView tvMembershipUpgradeMain = ViewBindings.findChildViewById(rootView, id);
      if (tvMembershipUpgradeMain == null) {
        break missingId;
      }

      id = R.id.tv_nick_name;
      TextView tvNickName = ViewBindings.findChildViewById(rootView, id);
      if (tvNickName == null) {
        break missingId;
      }

      id = R.id.tv_setting;
      TextViewDrawable tvSetting = ViewBindings.findChildViewById(rootView, id);
      if (tvSetting == null) {
        break missingId;
      }

      id = R.id.tv_sign_out;
      TextViewDrawable tvSignOut = ViewBindings.findChildViewById(rootView, id);
      if (tvSignOut == null) {
        break missingId;
      }

      id = R.id.view_title_bar;
      TitleBarView viewTitleBar = ViewBindings.findChildViewById(rootView, id);
      if (viewTitleBar == null) {
        break missingId;
      }

      // All nine locals are non-null here. The cast of rootView throws if the layout root is not a
      // LinearLayout.
      return new UserManageBinding((LinearLayout) rootView, ivAvatar, tvAbout, tvMemberInfo,
          tvMembershipUpgradeLabel, tvMembershipUpgradeMain, tvNickName, tvSetting, tvSignOut,
          viewTitleBar);
    }
    // Reached only by a break from a required lookup, with id holding that lookup's resource id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
