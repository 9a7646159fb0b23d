/*
 * Binds list_item_book_footer, a LinearLayout root holding a CoverImageView and one text view.
 * inflate creates the tree and bind requires both children. bind returns them with the root, or
 * throws NullPointerException naming whichever id is missing first.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.beldedex.neatreader.r2.main.R;
import com.beldedex.neatreader.r2.view.CoverImageView;

public final class ListItemBookFooterBinding {
    private final LinearLayout rootView;

    public final CoverImageView ivFooterCover;

    public final TextView tvHeaderBookReadTime;

    private ListItemBookFooterBinding(LinearLayout linearLayout, CoverImageView coverImageView, TextView textView) {
        this.rootView = linearLayout;
        this.ivFooterCover = coverImageView;
        this.tvHeaderBookReadTime = textView;
    }

    public static ListItemBookFooterBinding bind(View view) {
        // iv_footer_cover is checked before tv_header_book_read_time, so if both are absent the
        // message names only the cover id.
        int id = R.id.iv_footer_cover;
        // The cast to CoverImageView throws ClassCastException if the layout puts a different
        // image view type under this id.
        CoverImageView coverImageView = (CoverImageView) ViewBindings.findChildViewById(view, id);
        if (coverImageView != null) {
            id = R.id.tv_header_book_read_time;
            TextView textView = (TextView) ViewBindings.findChildViewById(view, id);
            if (textView != null) {
                return new ListItemBookFooterBinding((LinearLayout) view, coverImageView, textView);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static ListItemBookFooterBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // Inflation skips attaching so the result is the item root; addView then attaches it by
        // hand when attachToParent is true.
        View inflate = layoutInflater.inflate(R.layout.list_item_book_footer, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public LinearLayout getRoot() {
        return this.rootView;
    }
}
