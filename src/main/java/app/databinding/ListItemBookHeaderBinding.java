/*
 * Binds list_item_book_header, whose root is a ConstraintLayout rather than a LinearLayout,
 * holding a Space, a TextViewDrawable, a text view and a divider View. inflate creates the tree
 * and bind resolves the four children in order. getRoot returns a ConstraintLayout, so callers
 * must not treat it as a LinearLayout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.beldedex.neatreader.r2.main.R;
import com.beldedex.neatreader.r2.view.TextViewDrawable;

public final class ListItemBookHeaderBinding {
    private final ConstraintLayout rootView;

    public final Space space;

    public final TextViewDrawable tvCategory;

    public final TextView tvFilter;

    /**
     * Typed as plain View, so any widget with id v_lib_divider satisfies bind.
     */
    public final View vLibDivider;

    private ListItemBookHeaderBinding(ConstraintLayout constraintLayout, Space space, TextViewDrawable textViewDrawable, TextView textView, View view) {
        this.rootView = constraintLayout;
        this.space = space;
        this.tvCategory = textViewDrawable;
        this.tvFilter = textView;
        this.vLibDivider = view;
    }

    public static ListItemBookHeaderBinding bind(View view) {
        // The Space is required like the other children, so removing it from the layout makes bind
        // throw even though a Space draws nothing.
        int id = R.id.space;
        Space space = (Space) ViewBindings.findChildViewById(view, id);
        if (space != null) {
            id = R.id.tv_category;
            TextViewDrawable textViewDrawable = (TextViewDrawable) ViewBindings.findChildViewById(view, id);
            if (textViewDrawable != null) {
                id = R.id.tv_filter;
                TextView textView = (TextView) ViewBindings.findChildViewById(view, id);
                if (textView != null) {
                    id = R.id.v_lib_divider;
                    View divider = ViewBindings.findChildViewById(view, id);
                    if (divider != null) {
                        // The root is cast to ConstraintLayout only after all four children were
                        // found, so a wrong root type surfaces as ClassCastException, not as the
                        // missing-view message.
                        return new ListItemBookHeaderBinding((ConstraintLayout) view, space, textViewDrawable, textView, divider);
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static ListItemBookHeaderBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View inflate = layoutInflater.inflate(R.layout.list_item_book_header, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public ConstraintLayout getRoot() {
        return this.rootView;
    }
}
