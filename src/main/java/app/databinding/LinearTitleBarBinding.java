/*
 * Binds an existing title bar view tree to its close ImageButton, its LinearLayout container and
 * its title text. There is no inflate method, so callers pass in a root they already hold. bind
 * accepts any View as root and does not narrow its type.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.beldedex.neatreader.r2.main.R;

public final class LinearTitleBarBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final LinearLayout titleContainer;

  @NonNull
  public final TextView titleText;

  private LinearTitleBarBinding(@NonNull View rootView, @NonNull ImageButton closeButton,
      @NonNull LinearLayout titleContainer, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.titleContainer = titleContainer;
    this.titleText = titleText;
  }

  @NonNull
  public static LinearTitleBarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.iv_close;
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      // rl_tb_container must be a LinearLayout here. RelativeTitleBarBinding reads the same id as
      // a RelativeLayout, so a tree where this id is a RelativeLayout throws ClassCastException at
      // this assignment rather than the missing-id error.
      id = R.id.rl_tb_container;
      LinearLayout titleContainer = ViewBindings.findChildViewById(rootView, id);
      if (titleContainer == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      return new LinearTitleBarBinding((View) rootView, closeButton, titleContainer, titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
