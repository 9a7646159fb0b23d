/*
 * Binds the dialog_category_selection layout, a LinearLayout, to a RecyclerView of categories and
 * a title text view. inflate builds the tree and passes its root to bind, which needs both
 * children present and otherwise throws with the name of the absent id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.beldedex.neatreader.r2.main.R;

public final class CategorySelectionDialogBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Only the RecyclerView itself is bound; this class sets neither its adapter nor its layout
   * manager.
   */
  @NonNull
  public final RecyclerView categoryList;

  @NonNull
  public final TextView manageTitleText;

  private CategorySelectionDialogBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView categoryList, @NonNull TextView manageTitleText) {
    this.rootView = rootView;
    this.categoryList = categoryList;
    this.manageTitleText = manageTitleText;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CategorySelectionDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent may be null when attachToParent is false. With true, the addView below needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.dialog_category_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CategorySelectionDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // rv_category_select is checked first, so when both children are absent the message names it
      // rather than tv_manage_category.
      id = R.id.rv_category_select;
      RecyclerView categoryList = ViewBindings.findChildViewById(rootView, id);
      if (categoryList == null) {
        break missingId;
      }

      id = R.id.tv_manage_category;
      TextView manageTitleText = ViewBindings.findChildViewById(rootView, id);
      if (manageTitleText == null) {
        break missingId;
      }

      return new CategorySelectionDialogBinding((LinearLayout) rootView, categoryList,
          manageTitleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
