/*
 * Binds the dialog_batch_confirm layout to its cancel and confirm buttons and two text views,
 * which are exposed as public final fields on a LinearLayout root. inflate builds the tree and
 * forwards its root to bind, and bind checks that all four views exist before it builds the
 * object.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.beldedex.neatreader.r2.main.R;

public final class BatchConfirmDialogBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final Button confirmButton;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final TextView titleText;

  private BatchConfirmDialogBinding(@NonNull LinearLayout rootView, @NonNull Button cancelButton,
      @NonNull Button confirmButton, @NonNull TextView messageText, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.confirmButton = confirmButton;
    this.messageText = messageText;
    this.titleText = titleText;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BatchConfirmDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_batch_confirm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BatchConfirmDialogBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so when a null result breaks out of this labeled block, id
    // still holds the view that was not found. Only the first absent view in this order is
    // reported.
    missingId: {
      id = R.id.btn_cancel;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.btn_confirm;
      Button confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      id = R.id.tv_batch_confirm_message;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.tv_batch_confirm_title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      return new BatchConfirmDialogBinding((LinearLayout) rootView, cancelButton, confirmButton,
          messageText, titleText);
    }
    // Example: a layout that has btn_cancel but lacks btn_confirm leaves id at btn_confirm, and
    // the message ends with its resource name, of the form package:id/btn_confirm.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
