/*
 * Binds the dialog_remove layout, a LinearLayout root with one required TextView, remove_tv.
 * inflate creates the tree, and bind resolves the child or throws naming its id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.beldedex.neatreader.r2.main.R;

public final class DialogRemoveBinding {
    private final LinearLayout rootView;

    public final TextView removeTv;

    private DialogRemoveBinding(LinearLayout linearLayout, TextView textView) {
        this.rootView = linearLayout;
        this.removeTv = textView;
    }

    public static DialogRemoveBinding bind(View view) {
        int id = R.id.remove_tv;
        // If remove_tv is absent, the NullPointerException below names it; a root that is not a
        // LinearLayout instead fails the cast with ClassCastException.
        TextView textView = (TextView) ViewBindings.findChildViewById(view, id);
        if (textView != null) {
            return new DialogRemoveBinding((LinearLayout) view, textView);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static DialogRemoveBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // Attaching is done by hand after inflation so the value passed to bind is always the
        // inflated root, never the parent that an attaching inflate would return.
        View inflate = layoutInflater.inflate(R.layout.dialog_remove, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public LinearLayout getRoot() {
        return this.rootView;
    }
}
