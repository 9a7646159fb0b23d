/*
 * Binds a search bar layout whose views are inflated straight into a caller-supplied parent rather
 * than under a root of their own. inflate adds the layout's content to parent and then binds
 * against parent itself, so the stored root is that parent. bind looks up five required views in
 * order and throws, naming the first missing id, if any lookup returns null.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.beldedex.neatreader.r2.main.R;

/**
 * View Binding helper class for layout/layout_book_search_view.xml.
 */
public final class BookSearchViewBinding {
  /**
   * Holds whichever view bind was called with; through inflate this is the parent container, not a
   * view created by this class.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView ivClearContentFilter;

  @NonNull
  public final AutoCompleteTextView tvContentFilter;

  @NonNull
  public final TextView tvEditCancel;

  @NonNull
  public final TextView tvEditSelectAll;

  @NonNull
  public final TextView tvEditSelectedCount;

  private BookSearchViewBinding(@NonNull View rootView, @NonNull ImageView ivClearContentFilter,
      @NonNull AutoCompleteTextView tvContentFilter, @NonNull TextView tvEditCancel,
      @NonNull TextView tvEditSelectAll, @NonNull TextView tvEditSelectedCount) {
    this.rootView = rootView;
    this.ivClearContentFilter = ivClearContentFilter;
    this.tvContentFilter = tvContentFilter;
    this.tvEditCancel = tvEditCancel;
    this.tvEditSelectAll = tvEditSelectAll;
    this.tvEditSelectedCount = tvEditSelectedCount;
  }

  @NonNull
  public static BookSearchViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Fails early with a named exception because the inflated views need a container to go into,
    // and bind then runs against that same container.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the inflated content to parent, which is why bind receives
    // parent rather than the inflate result.
    inflater.inflate(R.layout.layout_book_search_view, parent);
    return bind(parent);
  }

  @NonNull
  public static BookSearchViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.iv_clear_content_filter;
      ImageView ivClearContentFilter = ViewBindings.findChildViewById(rootView, id);
      if (ivClearContentFilter == null) {
        break missingId;
      }

      id = R.id.tv_content_filter;
      AutoCompleteTextView tvContentFilter = ViewBindings.findChildViewById(rootView, id);
      if (tvContentFilter == null) {
        break missingId;
      }

      id = R.id.tv_edit_cancel;
      TextView tvEditCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvEditCancel == null) {
        break missingId;
      }

      id = R.id.tv_edit_select_all;
      TextView tvEditSelectAll = ViewBindings.findChildViewById(rootView, id);
      if (tvEditSelectAll == null) {
        break missingId;
      }

      id = R.id.tv_edit_selected_count;
      TextView tvEditSelectedCount = ViewBindings.findChildViewById(rootView, id);
      if (tvEditSelectedCount == null) {
        break missingId;
      }

      // Reaching here means all five lookups succeeded, so every argument passed to the
      // constructor is non-null.
      return new BookSearchViewBinding(rootView, ivClearContentFilter, tvContentFilter,
          tvEditCancel, tvEditSelectAll, tvEditSelectedCount);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
