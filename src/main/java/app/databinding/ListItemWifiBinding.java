/*
 * Binds the list_item_wifi layout, a LinearLayout root holding one TextView under
 * tv_wifi_book_name, to a final field so callers reach that text view without a lookup. inflate
 * builds the item and may attach it. bind requires the text view and otherwise throws with its
 * resource name.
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

public final class ListItemWifiBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView wifiBookNameView;

  private ListItemWifiBinding(@NonNull LinearLayout rootView,
      @NonNull TextView wifiBookNameView) {
    this.rootView = rootView;
    this.wifiBookNameView = wifiBookNameView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemWifiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached returns the item's own root for bind; attaching afterwards needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.list_item_wifi, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemWifiBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.tv_wifi_book_name;
      TextView wifiBookNameView = ViewBindings.findChildViewById(rootView, id);
      if (wifiBookNameView == null) {
        break missingId;
      }

      return new ListItemWifiBinding((LinearLayout) rootView, wifiBookNameView);
    }
    // id always equals R.id.tv_wifi_book_name here, since that is the only lookup that can break
    // out.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
