/*
 * Binds the list_item_book layout, a LinearLayout row, to its selection check box, cover image,
 * circular progress bar, book name text and read-time text. inflate creates the row and passes it
 * to bind, which finds the five views by id in turn and throws on the first one that is absent.
 * getRoot returns the row itself.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.beldedex.neatreader.r2.main.R;
import com.beldedex.neatreader.r2.view.CircleProgressBar;
import com.beldedex.neatreader.r2.view.CoverImageView;
import com.beldedex.neatreader.r2.view.TextViewDrawable;

public final class BookListItemBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox selectionCheckBox;

  @NonNull
  public final CoverImageView coverImage;

  @NonNull
  public final CircleProgressBar progressBar;

  @NonNull
  public final TextView bookNameText;

  @NonNull
  public final TextViewDrawable readTimeText;

  private BookListItemBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox selectionCheckBox, @NonNull CoverImageView coverImage,
      @NonNull CircleProgressBar progressBar, @NonNull TextView bookNameText,
      @NonNull TextViewDrawable readTimeText) {
    this.rootView = rootView;
    this.selectionCheckBox = selectionCheckBox;
    this.coverImage = coverImage;
    this.progressBar = progressBar;
    this.bookNameText = bookNameText;
    this.readTimeText = readTimeText;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BookListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is false, parent (if given) only supplies layout parameters and the row
    // comes back unattached. When it is true, parent must be non-null for the addView below.
    View root = inflater.inflate(R.layout.list_item_book, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BookListItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.cbx_book_selection;
      // findChildViewById is generic, so the expected class comes from this variable's type. A
      // view with this id but an unrelated class throws ClassCastException at the assignment
      // instead of taking the missing-id path.
      CheckBox selectionCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (selectionCheckBox == null) {
        break missingId;
      }

      id = R.id.iv_neat_book_cover;
      CoverImageView coverImage = ViewBindings.findChildViewById(rootView, id);
      if (coverImage == null) {
        break missingId;
      }

      id = R.id.pgs_book_load;
      CircleProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tv_book_name;
      TextView bookNameText = ViewBindings.findChildViewById(rootView, id);
      if (bookNameText == null) {
        break missingId;
      }

      id = R.id.tv_header_book_read_time;
      TextViewDrawable readTimeText = ViewBindings.findChildViewById(rootView, id);
      if (readTimeText == null) {
        break missingId;
      }

      return new BookListItemBinding((LinearLayout) rootView, selectionCheckBox, coverImage,
          progressBar, bookNameText, readTimeText);
    }
    // This is reached only through a break, with id naming the first lookup that returned null,
    // e.g. pgs_book_load when the progress bar is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
