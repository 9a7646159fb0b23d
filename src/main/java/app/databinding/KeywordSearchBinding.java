/*
 * Holds direct references to the views of the keyword search layout, so callers use fields instead
 * of repeated id lookups. inflate builds the layout and can add it to a parent, then passes it to
 * bind. bind finds each required child by id and throws if any is absent, so a returned binding
 * has every field set. The root view is stored twice: as the private root and as contentLayout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.beldedex.neatreader.r2.main.R;

public final class KeywordSearchBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final ImageView clearContentButton;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final View resultCountDivider;

  @NonNull
  public final RecyclerView contentSearchList;

  @NonNull
  public final AutoCompleteTextView contentSearchInput;

  @NonNull
  public final TextView resultCountText;

  private KeywordSearchBinding(@NonNull LinearLayout rootView, @NonNull ImageButton backButton,
      @NonNull ImageView clearContentButton, @NonNull LinearLayout contentLayout,
      @NonNull View resultCountDivider, @NonNull RecyclerView contentSearchList,
      @NonNull AutoCompleteTextView contentSearchInput, @NonNull TextView resultCountText) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.clearContentButton = clearContentButton;
    this.contentLayout = contentLayout;
    this.resultCountDivider = resultCountDivider;
    this.contentSearchList = contentSearchList;
    this.contentSearchInput = contentSearchInput;
    this.resultCountText = resultCountText;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static KeywordSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the layout parameters resolve against it, while false defers
    // attaching to the addView call below.
    View root = inflater.inflate(R.layout.fragment_keyword_search, parent, false);
    // When attachToParent is true, parent must be non-null or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KeywordSearchBinding bind(@NonNull View rootView) {
    // The id of the view being looked up is kept so a missing one can be reported by name.
    int id;
    // Any missing view breaks out of this block to the error path after it, so reaching the return
    // means every lookup succeeded.
    missingId: {
      id = R.id.imgbtn_back;
      ImageButton backButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.iv_clear_content;
      ImageView clearContentButton = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (clearContentButton == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so a root of another type fails with
      // ClassCastException instead of the missing-view error.
      LinearLayout contentLayout = (LinearLayout) rootView;

      id = R.id.result_count_divide;
      View resultCountDivider = ViewBindings.findChildViewById(rootView, id);
      if (resultCountDivider == null) {
        break missingId;
      }

      id = R.id.rv_content_search;
      RecyclerView contentSearchList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (contentSearchList == null) {
        break missingId;
      }

      id = R.id.tv_content_search;
      AutoCompleteTextView contentSearchInput = (AutoCompleteTextView) ViewBindings.findChildViewById(rootView, id);
      if (contentSearchInput == null) {
        break missingId;
      }

      id = R.id.tv_result_count;
      TextView resultCountText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (resultCountText == null) {
        break missingId;
      }

      return new KeywordSearchBinding((LinearLayout) rootView, backButton, clearContentButton,
          contentLayout, resultCountDivider, contentSearchList, contentSearchInput,
          resultCountText);
    }
    // id still holds the last id tried, so the message names the first absent view; for example,
    // if the list is found but tv_content_search is not, the message reports tv_content_search and
    // the later tv_result_count is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
