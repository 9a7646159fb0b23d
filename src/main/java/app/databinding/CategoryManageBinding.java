/*
 * Holds typed references to the views of the activity_category_manage layout. inflate builds the
 * view tree, adds it to a parent only when asked, and hands the root to bind. bind looks up the
 * one required child by id and builds the holder. A missing child ends in a NullPointerException
 * that names its resource.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBindings;
import com.beldedex.neatreader.r2.main.R;

public final class CategoryManageBinding {
  private final LinearLayout rootView;

  public final RecyclerView categoryList;

  /**
   * Same object as rootView: bind casts it from the root rather than looking it up.
   */
  public final LinearLayout rootAlias;

  private CategoryManageBinding(LinearLayout rootView,
      RecyclerView categoryList, LinearLayout rootAlias) {
    this.rootView = rootView;
    this.categoryList = categoryList;
    this.rootAlias = rootAlias;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static CategoryManageBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static CategoryManageBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout's own root, which bind needs; attaching
    // is done by hand afterwards.
    View root = inflater.inflate(R.layout.activity_category_manage, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static CategoryManageBinding bind(View rootView) {
    // A missing child view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.cat_manage_rv;
      RecyclerView categoryList = ViewBindings.findChildViewById(rootView, id);
      if (categoryList == null) {
        break missingId;
      }

      LinearLayout rootAlias = (LinearLayout) rootView;

      return new CategoryManageBinding((LinearLayout) rootView, categoryList, rootAlias);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
