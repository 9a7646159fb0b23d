/*
 * Binds an existing title bar view tree to its close icon, its RelativeLayout container and its
 * title text. No inflate is provided; bind takes any View as root and keeps it as a plain View.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.beldedex.neatreader.r2.main.R;

public final class RelativeTitleBarBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView closeIcon;

  @NonNull
  public final RelativeLayout titleContainer;

  @NonNull
  public final TextView titleText;

  private RelativeTitleBarBinding(@NonNull View rootView, @NonNull ImageView closeIcon,
      @NonNull RelativeLayout titleContainer, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.closeIcon = closeIcon;
    this.titleContainer = titleContainer;
    this.titleText = titleText;
  }

  @NonNull
  public static RelativeTitleBarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Typed as ImageView, so an ImageButton with id iv_close, which is what
      // LinearTitleBarBinding expects, also passes, because ImageButton extends ImageView.
      id = R.id.iv_close;
      ImageView closeIcon = ViewBindings.findChildViewById(rootView, id);
      if (closeIcon == null) {
        break missingId;
      }

      // The container must be a RelativeLayout. A LinearLayout with this id throws
      // ClassCastException here instead of reaching the missing-id message.
      id = R.id.rl_tb_container;
      RelativeLayout titleContainer = ViewBindings.findChildViewById(rootView, id);
      if (titleContainer == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      return new RelativeTitleBarBinding((View) rootView, closeIcon, titleContainer, titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
