/*
 * Binds the fragment_cloud_unlogin layout to final typed fields: a LinearLayout root with an inner
 * LinearLayout, three text views and a TitleBarView. inflate creates the root and optionally
 * attaches it. bind then looks up the five child ids and builds the binding, throwing with the
 * first missing id otherwise.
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
import com.beldedex.neatreader.r2.view.TitleBarView;

public final class FragmentCloudUnloginBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Looked up under cloud_book_list as a LinearLayout. If the layout declares a different class
   * under that id, the assignment in bind fails with ClassCastException.
   */
  @NonNull
  public final LinearLayout cloudBookList;

  @NonNull
  public final TextView message1View;

  @NonNull
  public final TextView message2View;

  @NonNull
  public final TextView unloginConfirmView;

  @NonNull
  public final TitleBarView titleBar;

  private FragmentCloudUnloginBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout cloudBookList, @NonNull TextView message1View,
      @NonNull TextView message2View, @NonNull TextView unloginConfirmView,
      @NonNull TitleBarView titleBar) {
    this.rootView = rootView;
    this.cloudBookList = cloudBookList;
    this.message1View = message1View;
    this.message2View = message2View;
    this.unloginConfirmView = unloginConfirmView;
    this.titleBar = titleBar;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCloudUnloginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only provides layout params here; attachToParent true needs a non-null
    // parent, since addView is then called on it.
    View root = inflater.inflate(R.layout.fragment_cloud_unlogin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCloudUnloginBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.cloud_book_list;
      LinearLayout cloudBookList = ViewBindings.findChildViewById(rootView, id);
      if (cloudBookList == null) {
        break missingId;
      }

      id = R.id.tv_cloud_message1;
      TextView message1View = ViewBindings.findChildViewById(rootView, id);
      if (message1View == null) {
        break missingId;
      }

      id = R.id.tv_cloud_message2;
      TextView message2View = ViewBindings.findChildViewById(rootView, id);
      if (message2View == null) {
        break missingId;
      }

      // The ids are checked in this order. With both tv_cloud_message2 and
      // tv_cloud_unlogin_confirm absent, the error names tv_cloud_message2.
      id = R.id.tv_cloud_unlogin_confirm;
      TextView unloginConfirmView = ViewBindings.findChildViewById(rootView, id);
      if (unloginConfirmView == null) {
        break missingId;
      }

      id = R.id.view_title_bar;
      TitleBarView titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      // The root cast happens after all five lookups, so a missing child is reported even when the
      // root is not a LinearLayout.
      return new FragmentCloudUnloginBinding((LinearLayout) rootView, cloudBookList, message1View,
          message2View, unloginConfirmView, titleBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
