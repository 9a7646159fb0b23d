/*
 * Binds the dialog_batch_book_manage layout, whose root is a LinearLayout, to three required
 * buttons held in public final fields. inflate creates the view tree and passes its root to bind,
 * and bind can also be called on its own with a root built elsewhere. bind looks up each button by
 * id in a fixed order and either returns a binding with every field set or throws, so no instance
 * has a null field.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.beldedex.neatreader.r2.main.R;

public final class BatchBookManageDialogBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button batchCategoryButton;

  @NonNull
  public final Button batchClearButton;

  @NonNull
  public final Button batchDeleteButton;

  private BatchBookManageDialogBinding(@NonNull LinearLayout rootView,
      @NonNull Button batchCategoryButton, @NonNull Button batchClearButton,
      @NonNull Button batchDeleteButton) {
    this.rootView = rootView;
    this.batchCategoryButton = batchCategoryButton;
    this.batchClearButton = batchClearButton;
    this.batchDeleteButton = batchDeleteButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BatchBookManageDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets false, so parent only supplies layout parameters. The next step attaches
    // the root itself, and it needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_batch_book_manage, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BatchBookManageDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn_batch_category;
      Button batchCategoryButton = ViewBindings.findChildViewById(rootView, id);
      if (batchCategoryButton == null) {
        break missingId;
      }

      id = R.id.btn_batch_clear;
      Button batchClearButton = ViewBindings.findChildViewById(rootView, id);
      if (batchClearButton == null) {
        break missingId;
      }

      id = R.id.btn_batch_delete;
      Button batchDeleteButton = ViewBindings.findChildViewById(rootView, id);
      if (batchDeleteButton == null) {
        break missingId;
      }

      // A root that is not a LinearLayout passes all three lookups and then throws
      // ClassCastException at this cast.
      return new BatchBookManageDialogBinding((LinearLayout) rootView, batchCategoryButton,
          batchClearButton, batchDeleteButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
