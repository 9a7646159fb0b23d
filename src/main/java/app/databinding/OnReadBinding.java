/*
 * Wraps the fragment_on_read layout: a list view, an empty-state block with a title, content and a
 * navigation text, and a title bar. inflate creates the tree without attaching it, adds it to the
 * parent only when the flag is set, then bind resolves the six children in order. The first
 * missing child stops the lookups and produces a NullPointerException with its resource name, so
 * every field of a returned binding is non-null.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;
import com.beldedex.neatreader.r2.main.R;
import com.beldedex.neatreader.r2.view.EmptyRecyclerView;
import com.beldedex.neatreader.r2.view.TitleBarView;

public final class OnReadBinding {
  private final LinearLayout rootView;

  /**
   * The empty-state block, bound alongside rvOnRead; this class only holds both and does not
   * switch between them.
   */
  public final LinearLayout llOnReadEmpty;

  public final EmptyRecyclerView rvOnRead;

  public final TextView tvOnReadEmptyContent;

  public final TextView tvOnReadEmptyTitle;

  public final TextView tvOnReadNavBookLib;

  public final TitleBarView viewTitleBar;

  private OnReadBinding(LinearLayout rootView, LinearLayout llOnReadEmpty,
      EmptyRecyclerView rvOnRead, TextView tvOnReadEmptyContent,
      TextView tvOnReadEmptyTitle, TextView tvOnReadNavBookLib,
      TitleBarView viewTitleBar) {
    this.rootView = rootView;
    this.llOnReadEmpty = llOnReadEmpty;
    this.rvOnRead = rvOnRead;
    this.tvOnReadEmptyContent = tvOnReadEmptyContent;
    this.tvOnReadEmptyTitle = tvOnReadEmptyTitle;
    this.tvOnReadNavBookLib = tvOnReadNavBookLib;
    this.viewTitleBar = viewTitleBar;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Only this three-argument form exists; a true flag with a null parent fails at addView.
   */
  public static OnReadBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_on_read, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static OnReadBinding bind(View rootView) {
    // A missing child view breaks out with its id for the error message.
    int id;
    missingId: {
      // Lookup order decides which id is reported when several are missing: ll_on_read_empty is
      // checked first and view_title_bar last.
      id = R.id.ll_on_read_empty;
      LinearLayout llOnReadEmpty = ViewBindings.findChildViewById(rootView, id);
      if (llOnReadEmpty == null) {
        break missingId;
      }

      id = R.id.rv_on_read;
      EmptyRecyclerView rvOnRead = ViewBindings.findChildViewById(rootView, id);
      if (rvOnRead == null) {
        break missingId;
      }

      id = R.id.tv_on_read_empty_content;
      TextView tvOnReadEmptyContent = ViewBindings.findChildViewById(rootView, id);
      if (tvOnReadEmptyContent == null) {
        break missingId;
      }

      id = R.id.tv_on_read_empty_title;
      TextView tvOnReadEmptyTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvOnReadEmptyTitle == null) {
        break missingId;
      }

      id = R.id.tv_on_read_nav_book_lib;
      TextView tvOnReadNavBookLib = ViewBindings.findChildViewById(rootView, id);
      if (tvOnReadNavBookLib == null) {
        break missingId;
      }

      id = R.id.view_title_bar;
      TitleBarView viewTitleBar = ViewBindings.findChildViewById(rootView, id);
      if (viewTitleBar == null) {
        break missingId;
      }

      // The root is cast only after all six lookups have passed.
      return new OnReadBinding((LinearLayout) rootView, llOnReadEmpty, rvOnRead,
          tvOnReadEmptyContent, tvOnReadEmptyTitle, tvOnReadNavBookLib, viewTitleBar);
    }
    // Reached only through a break; id names the child that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
