/*
 * Wraps the list_item_select_category layout, a LinearLayout root with one TextViewDrawable found
 * under tv_add_category, so callers get the item's root and that view without lookups. inflate
 * creates the item and optionally attaches it. bind checks the single id and throws, naming it, if
 * it is absent.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.beldedex.neatreader.r2.main.R;
import com.beldedex.neatreader.r2.view.TextViewDrawable;

public final class ListItemSelectCategoryBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextViewDrawable addCategoryView;

  private ListItemSelectCategoryBinding(@NonNull LinearLayout rootView,
      @NonNull TextViewDrawable addCategoryView) {
    this.rootView = rootView;
    this.addCategoryView = addCategoryView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemSelectCategoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true needs a non-null parent, as addView is called on it directly.
    View root = inflater.inflate(R.layout.list_item_select_category, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemSelectCategoryBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.tv_add_category;
      TextViewDrawable addCategoryView = ViewBindings.findChildViewById(rootView, id);
      if (addCategoryView == null) {
        break missingId;
      }

      // The root cast comes after the lookup, so a missing tv_add_category is reported even for a
      // root of another type.
      return new ListItemSelectCategoryBinding((LinearLayout) rootView, addCategoryView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
