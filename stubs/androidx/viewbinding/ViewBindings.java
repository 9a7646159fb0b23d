// Stand-in for androidx.viewbinding.ViewBindings (androidx.databinding:viewbinding, not served on
// Maven Central): the child lookup the generated binding classes in app/databinding use.
package androidx.viewbinding;

import android.view.View;
import android.view.ViewGroup;

public final class ViewBindings {
  private ViewBindings() {}

  /**
   * Finds the view with the given id under rootView's children (rootView itself is not matched),
   * or null when rootView is no ViewGroup or none of its children holds the id.
   */
  @SuppressWarnings("unchecked")
  public static <T extends View> T findChildViewById(View rootView, int id) {
    if (!(rootView instanceof ViewGroup)) {
      return null;
    }
    ViewGroup group = (ViewGroup) rootView;
    for (int i = 0, n = group.getChildCount(); i < n; i++) {
      View found = group.getChildAt(i).findViewById(id);
      if (found != null) {
        return (T) found;
      }
    }
    return null;
  }
}
