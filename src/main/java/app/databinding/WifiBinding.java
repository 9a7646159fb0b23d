/*
 * Binds a Wi-Fi transfer screen with an animation, an icon, a result list and an address label,
 * plus a guideline, two subtitles and a title that may be absent. inflate builds the tree and
 * calls bind. bind requires four child views and throws naming the first missing id, while the
 * four optional lookups store null when nothing matches. The root is stored twice, as the root and
 * as main.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.beldedex.neatreader.r2.main.R;

/**
 * View Binding helper class for layout/activity_wifi.xml.
 */
public final class WifiBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final LottieAnimationView animationView;

  /**
   * Fields marked Nullable here can be null after a successful bind and must be checked before
   * use.
   */
  @Nullable
  public final Guideline guideline;

  @NonNull
  public final ImageView ivWifiIcon;

  /**
   * Same object as the root; bind passes rootView for this slot instead of searching for a child.
   */
  @NonNull
  public final View main;

  @NonNull
  public final RecyclerView rvWifiResult;

  @NonNull
  public final TextView tvWifiAddress;

  @Nullable
  public final TextView tvWifiSubtitle1;

  @Nullable
  public final TextView tvWifiSubtitle2;

  @Nullable
  public final TextView wifiTransferTitle;

  private WifiBinding(@NonNull View rootView, @NonNull LottieAnimationView animationView,
      @Nullable Guideline guideline, @NonNull ImageView ivWifiIcon, @NonNull View main,
      @NonNull RecyclerView rvWifiResult, @NonNull TextView tvWifiAddress,
      @Nullable TextView tvWifiSubtitle1, @Nullable TextView tvWifiSubtitle2,
      @Nullable TextView wifiTransferTitle) {
    this.rootView = rootView;
    this.animationView = animationView;
    this.guideline = guideline;
    this.ivWifiIcon = ivWifiIcon;
    this.main = main;
    this.rvWifiResult = rvWifiResult;
    this.tvWifiAddress = tvWifiAddress;
    this.tvWifiSubtitle1 = tvWifiSubtitle1;
    this.tvWifiSubtitle2 = tvWifiSubtitle2;
    this.wifiTransferTitle = wifiTransferTitle;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static WifiBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WifiBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_wifi, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WifiBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.animation_view;
      LottieAnimationView animationView = ViewBindings.findChildViewById(rootView, id);
      if (animationView == null) {
        break missingId;
      }

      // The guideline is optional in this layout.
      Guideline guideline = ViewBindings.findChildViewById(rootView, R.id.guideline);

      // This required lookup sets id itself, so a missing icon is reported correctly even though
      // the optional guideline step left id unchanged.
      id = R.id.iv_wifi_icon;
      ImageView ivWifiIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivWifiIcon == null) {
        break missingId;
      }

      // view is an alias for rootView, later passed as main.
      View view = rootView;

      id = R.id.rv_wifi_result;
      RecyclerView rvWifiResult = ViewBindings.findChildViewById(rootView, id);
      if (rvWifiResult == null) {
        break missingId;
      }

      id = R.id.tv_wifi_address;
      TextView tvWifiAddress = ViewBindings.findChildViewById(rootView, id);
      if (tvWifiAddress == null) {
        break missingId;
      }

      // The subtitles and the title are optional in this layout.
      TextView tvWifiSubtitle1 = ViewBindings.findChildViewById(rootView, R.id.tv_wifi_subtitle1);

      // Like the first subtitle, this result is kept even when null; none of the three optional
      // lookups here breaks out of the block.
      TextView tvWifiSubtitle2 = ViewBindings.findChildViewById(rootView, R.id.tv_wifi_subtitle2);

      TextView wifiTransferTitle = ViewBindings.findChildViewById(rootView, R.id.wifi_transfer_title);

      // Optional views go in as found, possibly null, while the four required ones are known
      // non-null at this point.
      return new WifiBinding(rootView, animationView, guideline, ivWifiIcon, view, rvWifiResult,
          tvWifiAddress, tvWifiSubtitle1, tvWifiSubtitle2, wifiTransferTitle);
    }
    // Only a required lookup can lead here, since optional ones never break out of the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
