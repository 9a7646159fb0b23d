/*
 * Gives typed access to the fragment_cloud layout. It is a CoordinatorLayout root holding an app
 * bar with collapsing toolbar and toolbar, a refresh layout, a TextProgressBar, a RecyclerView and
 * a BookSearchView. inflate builds the view tree and passes the root to bind. bind resolves the
 * seven child ids in order and either returns a binding holding all of them or throws for the
 * first one absent. There is no separate rootLayout field, so the root is reached only through
 * getRoot.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import com.beldedex.neatreader.r2.view.TextProgressBar;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public final class FragmentCloudBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final SmartRefreshLayout cloudRefreshLayout;

  @NonNull
  public final TextProgressBar cloudStorageProgress;

  @NonNull
  public final RecyclerView cloudBookList;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final CollapsingToolbarLayout toolbarLayout;

  @NonNull
  public final BookSearchView bookSearchView;

  private FragmentCloudBinding(@NonNull CoordinatorLayout rootView, @NonNull AppBarLayout appBar,
      @NonNull SmartRefreshLayout cloudRefreshLayout,
      @NonNull TextProgressBar cloudStorageProgress, @NonNull RecyclerView cloudBookList,
      @NonNull Toolbar toolbar, @NonNull CollapsingToolbarLayout toolbarLayout,
      @NonNull BookSearchView bookSearchView) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.cloudRefreshLayout = cloudRefreshLayout;
    this.cloudStorageProgress = cloudStorageProgress;
    this.cloudBookList = cloudBookList;
    this.toolbar = toolbar;
    this.toolbarLayout = toolbarLayout;
    this.bookSearchView = bookSearchView;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCloudBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflater returns the layout's own root, which is what bind
    // needs. The parent only contributes layout params here and is attached to below.
    View root = inflater.inflate(R.layout.fragment_cloud, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCloudBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // app_bar, toolbar, toolbar_layout and view_book_search are the same ids the shelf binding
      // requires, so this layout has to declare each of them too.
      id = R.id.app_bar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.lyt_cloud_refresh;
      SmartRefreshLayout cloudRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (cloudRefreshLayout == null) {
        break missingId;
      }

      id = R.id.pgs_cloud_storage;
      TextProgressBar cloudStorageProgress = ViewBindings.findChildViewById(rootView, id);
      if (cloudStorageProgress == null) {
        break missingId;
      }

      id = R.id.rv_cloud_book;
      RecyclerView cloudBookList = ViewBindings.findChildViewById(rootView, id);
      if (cloudBookList == null) {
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

      // The root is cast only here, after every lookup has passed. A root that is not a
      // CoordinatorLayout, but has all seven ids below it, fails with ClassCastException at this
      // point.
      return new FragmentCloudBinding((CoordinatorLayout) rootView, appBar, cloudRefreshLayout,
          cloudStorageProgress, cloudBookList, toolbar, toolbarLayout, bookSearchView);
    }
    // Example: if the layout lacks rv_cloud_book, the first three lookups succeed, id stays at
    // R.id.rv_cloud_book, and the message ends with that entry's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
