/*
 * Maps the fragment_book_shelf layout, whose root is a CoordinatorLayout, onto typed fields. These
 * are an app bar, a collapsing toolbar, a toolbar, a refresh layout with its header, an add
 * button, a loading progress bar, the book RecyclerView and a BookSearchView. Callers get an
 * instance from inflate, which inflates and optionally attaches the root, or from bind on an
 * existing root. bind requires all nine child ids to be present below the root and otherwise
 * throws with the first missing id's resource name.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.beldedex.neatreader.r2.main.R;
import com.beldedex.neatreader.r2.view.BookSearchView;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public final class FragmentBookShelfBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final CoordinatorLayout rootLayout;

  @NonNull
  public final ClassicsHeader refreshHeader;

  @NonNull
  public final ImageButton addButton;

  @NonNull
  public final SmartRefreshLayout libRefreshLayout;

  @NonNull
  public final ProgressBar loadingProgress;

  @NonNull
  public final RecyclerView bookListView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final CollapsingToolbarLayout toolbarLayout;

  @NonNull
  public final BookSearchView bookSearchView;

  /**
   * rootView2 is the same object as rootView, so getRoot() and rootLayout always return one
   * CoordinatorLayout.
   */
  private FragmentBookShelfBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appBar, @NonNull CoordinatorLayout rootView2,
      @NonNull ClassicsHeader refreshHeader, @NonNull ImageButton addButton,
      @NonNull SmartRefreshLayout libRefreshLayout, @NonNull ProgressBar loadingProgress,
      @NonNull RecyclerView bookListView, @NonNull Toolbar toolbar,
      @NonNull CollapsingToolbarLayout toolbarLayout, @NonNull BookSearchView bookSearchView) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.rootLayout = rootView2;
    this.refreshHeader = refreshHeader;
    this.addButton = addButton;
    this.libRefreshLayout = libRefreshLayout;
    this.loadingProgress = loadingProgress;
    this.bookListView = bookListView;
    this.toolbar = toolbar;
    this.toolbarLayout = toolbarLayout;
    this.bookSearchView = bookSearchView;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBookShelfBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching keeps the returned view the layout's own root, which is what
    // bind must receive; attaching follows only on request and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_book_shelf, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBookShelfBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // app_bar is looked up before the root is cast, so a missing app bar is reported even when
      // the root is not a CoordinatorLayout.
      id = R.id.app_bar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      // A root of any other type throws ClassCastException here, once app_bar has been found.
      CoordinatorLayout rootView2 = (CoordinatorLayout) rootView;

      // header_refresh is accepted wherever it sits under the root; bind does not check where each
      // view lies in the tree, only that the id resolves.
      id = R.id.header_refresh;
      ClassicsHeader refreshHeader = ViewBindings.findChildViewById(rootView, id);
      if (refreshHeader == null) {
        break missingId;
      }

      id = R.id.ibtn_add;
      ImageButton addButton = ViewBindings.findChildViewById(rootView, id);
      if (addButton == null) {
        break missingId;
      }

      id = R.id.lyt_lib_refresh;
      SmartRefreshLayout libRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (libRefreshLayout == null) {
        break missingId;
      }

      id = R.id.pgs_loading;
      ProgressBar loadingProgress = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgress == null) {
        break missingId;
      }

      id = R.id.rv_lib_book_list;
      RecyclerView bookListView = ViewBindings.findChildViewById(rootView, id);
      if (bookListView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_layout;
      CollapsingToolbarLayout toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }

      id = R.id.view_book_search;
      BookSearchView bookSearchView = ViewBindings.findChildViewById(rootView, id);
      if (bookSearchView == null) {
        break missingId;
      }

      // The root is cast a second time for the rootView parameter; both casts give the same object
      // that rootView2 already holds.
      return new FragmentBookShelfBinding((CoordinatorLayout) rootView, appBar, rootView2,
          refreshHeader, addButton, libRefreshLayout, loadingProgress, bookListView, toolbar,
          toolbarLayout, bookSearchView);
    }
    // Example: if rv_lib_book_list is missing, the first five lookups pass, id is left at
    // R.id.rv_lib_book_list, and the message ends with that entry's name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
