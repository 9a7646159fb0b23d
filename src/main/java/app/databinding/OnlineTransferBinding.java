/*
 * Binds an online transfer screen with a start button, a code entry field, a title pair and three
 * step labels. inflate builds the tree and passes it to bind, which requires each of these views
 * in turn and throws naming the first missing id. A guideline is looked up but allowed to be
 * absent. The root is exposed twice, as the root and as contentView.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;

import com.beldedex.neatreader.r2.main.R;

/**
 * View Binding helper class for layout/activity_online_transfer.xml.
 */
public final class OnlineTransferBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final Button btnOnlineStart;

  /**
   * Always the same object as the root; bind passes rootView into this slot rather than finding a
   * separate child.
   */
  @NonNull
  public final View contentView;

  @NonNull
  public final EditText edtOnlineCode;

  /**
   * Null when no view with the guideline id is found under the root, so callers must check before
   * use.
   */
  @Nullable
  public final Guideline guideline;

  @NonNull
  public final TextView tvOnlineBookName;

  @NonNull
  public final TextView tvOnlineBookTitle;

  @NonNull
  public final TextView tvOnlineStep1;

  @NonNull
  public final TextView tvOnlineStep2;

  @NonNull
  public final TextView tvOnlineStep3;

  @NonNull
  public final TextView tvOnlineStepTitle;

  private OnlineTransferBinding(@NonNull View rootView, @NonNull Button btnOnlineStart,
      @NonNull View contentView, @NonNull EditText edtOnlineCode, @Nullable Guideline guideline,
      @NonNull TextView tvOnlineBookName, @NonNull TextView tvOnlineBookTitle,
      @NonNull TextView tvOnlineStep1, @NonNull TextView tvOnlineStep2,
      @NonNull TextView tvOnlineStep3, @NonNull TextView tvOnlineStepTitle) {
    this.rootView = rootView;
    this.btnOnlineStart = btnOnlineStart;
    this.contentView = contentView;
    this.edtOnlineCode = edtOnlineCode;
    this.guideline = guideline;
    this.tvOnlineBookName = tvOnlineBookName;
    this.tvOnlineBookTitle = tvOnlineBookTitle;
    this.tvOnlineStep1 = tvOnlineStep1;
    this.tvOnlineStep2 = tvOnlineStep2;
    this.tvOnlineStep3 = tvOnlineStep3;
    this.tvOnlineStepTitle = tvOnlineStepTitle;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static OnlineTransferBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OnlineTransferBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the layout still gets parent's layout parameters. addView
    // below attaches it only on request, and a true flag needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_online_transfer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OnlineTransferBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn_online_start;
      Button btnOnlineStart = ViewBindings.findChildViewById(rootView, id);
      if (btnOnlineStart == null) {
        break missingId;
      }

      id = R.id.edt_online_code;
      EditText edtOnlineCode = ViewBindings.findChildViewById(rootView, id);
      if (edtOnlineCode == null) {
        break missingId;
      }

      // rootLayout is just another reference to rootView and ends up in the rootView field, while
      // rootView itself fills contentView.
      View rootLayout = rootView;

      // The guideline is optional in this layout.
      Guideline guideline = ViewBindings.findChildViewById(rootView, R.id.guideline);

      // The optional lookup above never writes id. If this or a later required view is missing,
      // the exception still names the required one.
      id = R.id.tv_online_book_name;
      TextView tvOnlineBookName = ViewBindings.findChildViewById(rootView, id);
      if (tvOnlineBookName == null) {
        break missingId;
      }

      id = R.id.tv_online_book_title;
      TextView tvOnlineBookTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvOnlineBookTitle == null) {
        break missingId;
      }

      id = R.id.tv_online_step1;
      TextView tvOnlineStep1 = ViewBindings.findChildViewById(rootView, id);
      if (tvOnlineStep1 == null) {
        break missingId;
      }

      id = R.id.tv_online_step2;
      TextView tvOnlineStep2 = ViewBindings.findChildViewById(rootView, id);
      if (tvOnlineStep2 == null) {
        break missingId;
      }

      id = R.id.tv_online_step3;
      TextView tvOnlineStep3 = ViewBindings.findChildViewById(rootView, id);
      if (tvOnlineStep3 == null) {
        break missingId;
      }

      id = R.id.tv_online_step_title;
      TextView tvOnlineStepTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvOnlineStepTitle == null) {
        break missingId;
      }

      // Argument order matches the constructor: rootLayout becomes the root and rootView becomes
      // contentView, both the same view.
      return new OnlineTransferBinding(rootLayout, btnOnlineStart, rootView, edtOnlineCode, guideline,
          tvOnlineBookName, tvOnlineBookTitle, tvOnlineStep1, tvOnlineStep2, tvOnlineStep3,
          tvOnlineStepTitle);
    }
    // Only required lookups reach here. getResourceName turns the stored id into its package, type
    // and entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
