/*
 * Binds list_item_cloud_book, a RelativeLayout root with an ImageButton, a CoverImageView, a
 * ProgressButton and two text views. inflate creates the tree and passes it to bind, which
 * resolves the five children in sequence and returns them as public final fields. If one is
 * absent, bind throws NullPointerException naming that id; getRoot returns the RelativeLayout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.beldedex.neatreader.r2.main.R;
import com.beldedex.neatreader.r2.view.CoverImageView;
import com.beldedex.neatreader.r2.view.ProgressButton;

public final class ListItemCloudBookBinding {
    private final RelativeLayout rootView;

    public final ImageButton ibtnCloudMenu;

    public final CoverImageView ivCloudBookCover;

    public final ProgressButton pgsCloudBook;

    public final TextView tvCloudBookInfo;

    public final TextView tvCloudBookName;

    /**
     * The text view arguments run info then name, the same order bind looks them up. Both are
     * TextView, so a swap would compile unnoticed.
     */
    private ListItemCloudBookBinding(RelativeLayout relativeLayout, ImageButton imageButton, CoverImageView coverImageView, ProgressButton progressButton, TextView textView, TextView textView2) {
        this.rootView = relativeLayout;
        this.ibtnCloudMenu = imageButton;
        this.ivCloudBookCover = coverImageView;
        this.pgsCloudBook = progressButton;
        this.tvCloudBookInfo = textView;
        this.tvCloudBookName = textView2;
    }

    public static ListItemCloudBookBinding bind(View view) {
        int id = R.id.ibtn_cloud_menu;
        ImageButton imageButton = (ImageButton) ViewBindings.findChildViewById(view, id);
        if (imageButton != null) {
            id = R.id.iv_cloud_book_cover;
            CoverImageView coverImageView = (CoverImageView) ViewBindings.findChildViewById(view, id);
            if (coverImageView != null) {
                id = R.id.pgs_cloud_book;
                // ProgressButton and CoverImageView are custom types, so their casts throw
                // ClassCastException if the layout declares other view classes under those ids.
                ProgressButton progressButton = (ProgressButton) ViewBindings.findChildViewById(view, id);
                if (progressButton != null) {
                    id = R.id.tv_cloud_book_info;
                    TextView textView = (TextView) ViewBindings.findChildViewById(view, id);
                    if (textView != null) {
                        id = R.id.tv_cloud_book_name;
                        TextView textView2 = (TextView) ViewBindings.findChildViewById(view, id);
                        if (textView2 != null) {
                            // The root is cast to RelativeLayout only after all five children are
                            // found.
                            return new ListItemCloudBookBinding((RelativeLayout) view, imageButton, coverImageView, progressButton, textView, textView2);
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static ListItemCloudBookBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // Not attaching during inflation keeps the view passed to bind the item itself, which bind
        // must cast to RelativeLayout. The parent is attached afterwards only on request.
        View inflate = layoutInflater.inflate(R.layout.list_item_cloud_book, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public RelativeLayout getRoot() {
        return this.rootView;
    }
}
