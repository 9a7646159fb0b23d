/*
 * Wraps list_item_cloud_empty, a LinearLayout with no bound children. bind only checks that a view
 * was given and casts it; inflate creates the tree and getRoot returns it.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.beldedex.neatreader.r2.main.R;

public final class ListItemCloudEmptyBinding {
    private final LinearLayout rootView;

    private ListItemCloudEmptyBinding(LinearLayout linearLayout) {
        this.rootView = linearLayout;
    }

    public static ListItemCloudEmptyBinding bind(View view) {
        // With no child lookups, the only failure checks are this null test and the cast. The null
        // test throws NullPointerException with message rootView; the cast throws
        // ClassCastException for a view that is not a LinearLayout.
        if (view != null) {
            return new ListItemCloudEmptyBinding((LinearLayout) view);
        }
        throw new NullPointerException("rootView");
    }

    public static ListItemCloudEmptyBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View inflate = layoutInflater.inflate(R.layout.list_item_cloud_empty, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public LinearLayout getRoot() {
        return this.rootView;
    }
}
