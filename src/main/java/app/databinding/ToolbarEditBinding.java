/*
 * Binds a view tree containing a Toolbar with id tb_neat_common and two text views, tv_edit and
 * tv_title, to typed fields. bind takes a root the caller already has, checks the three ids in
 * that order and throws naming the first one it cannot find.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBindings;

import com.beldedex.neatreader.r2.main.R;

public final class ToolbarEditBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView editText;

  @NonNull
  public final TextView titleText;

  private ToolbarEditBinding(@NonNull View rootView, @NonNull Toolbar toolbar,
      @NonNull TextView editText, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.editText = editText;
    this.titleText = titleText;
  }

  @NonNull
  public static ToolbarEditBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.tb_neat_common;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // This lookup is the one extra check over ToolbarTitleBinding, which reads the same toolbar
      // and title ids. A tree without tv_edit still binds there but fails here.
      id = R.id.tv_edit;
      TextView editText = ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      return new ToolbarEditBinding((View) rootView, toolbar, editText, titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
