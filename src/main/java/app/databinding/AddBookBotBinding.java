/*
 * Binds the three text entries of an add-book dialog layout to typed fields. inflate creates the
 * view tree and hands it to bind. bind looks up each required child by id in a fixed order, then
 * either builds the binding or throws naming the first id it could not find.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.beldedex.neatreader.r2.main.R;

/**
 * View Binding helper class for layout/dialog_addbook_bot.xml.
 */
public final class AddBookBotBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvImportLocal;

  @NonNull
  public final TextView tvOnlineBook;

  @NonNull
  public final TextView tvWifiBook;

  private AddBookBotBinding(@NonNull LinearLayout rootView, @NonNull TextView tvImportLocal,
      @NonNull TextView tvOnlineBook, @NonNull TextView tvWifiBook) {
    this.rootView = rootView;
    this.tvImportLocal = tvImportLocal;
    this.tvOnlineBook = tvOnlineBook;
    this.tvWifiBook = tvWifiBook;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddBookBotBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false still lets parent supply layout parameters without adding
    // the view. The view is added explicitly only when attachToParent is true, so a true flag with
    // a null parent fails at addView.
    View root = inflater.inflate(R.layout.dialog_addbook_bot, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddBookBotBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its resource id in id before searching, so a break out of this block
    // leaves id naming exactly the view that was missing.
    missingId: {
      id = R.id.tv_import_local;
      TextView tvImportLocal = ViewBindings.findChildViewById(rootView, id);
      if (tvImportLocal == null) {
        break missingId;
      }

      id = R.id.tv_online_book;
      TextView tvOnlineBook = ViewBindings.findChildViewById(rootView, id);
      if (tvOnlineBook == null) {
        break missingId;
      }

      id = R.id.tv_wifi_book;
      TextView tvWifiBook = ViewBindings.findChildViewById(rootView, id);
      if (tvWifiBook == null) {
        break missingId;
      }

      return new AddBookBotBinding((LinearLayout) rootView, tvImportLocal, tvOnlineBook, tvWifiBook);
    }
    // getResourceName turns the failed numeric id into its resource name, which makes the message
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
