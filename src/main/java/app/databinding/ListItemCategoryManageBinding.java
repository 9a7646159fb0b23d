/*
 * Binds list_item_category_manage, a LinearLayout root with two image buttons and a
 * TextViewDrawable title. inflate creates the tree and hands it to bind. bind finds the three
 * children in order and constructs the binding only when all of them exist.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBindings;

import com.beldedex.neatreader.r2.main.R;
import com.beldedex.neatreader.r2.view.TextViewDrawable;

public final class ListItemCategoryManageBinding {
    private final LinearLayout rootView;

    public final ImageButton ibtnCategoryActionDel;

    public final ImageButton ibtnCategoryActionEdit;

    public final TextViewDrawable tvCategoryTitle;

    /**
     * Parameter order is delete button, edit button, title. Both buttons share the ImageButton
     * type, so swapping the two arguments would still compile and silently cross the fields.
     */
    private ListItemCategoryManageBinding(LinearLayout linearLayout, ImageButton imageButton, ImageButton imageButton2, TextViewDrawable textViewDrawable) {
        this.rootView = linearLayout;
        this.ibtnCategoryActionDel = imageButton;
        this.ibtnCategoryActionEdit = imageButton2;
        this.tvCategoryTitle = textViewDrawable;
    }

    public static ListItemCategoryManageBinding bind(View view) {
        // id is updated before each lookup. A missing ibtn_category_action_edit, for instance,
        // produces a message naming that id rather than the delete button's.
        int id = R.id.ibtn_category_action_del;
        ImageButton imageButton = (ImageButton) ViewBindings.findChildViewById(view, id);
        if (imageButton != null) {
            id = R.id.ibtn_category_action_edit;
            ImageButton imageButton2 = (ImageButton) ViewBindings.findChildViewById(view, id);
            if (imageButton2 != null) {
                id = R.id.tv_category_title;
                TextViewDrawable textViewDrawable = (TextViewDrawable) ViewBindings.findChildViewById(view, id);
                if (textViewDrawable != null) {
                    return new ListItemCategoryManageBinding((LinearLayout) view, imageButton, imageButton2, textViewDrawable);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static ListItemCategoryManageBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // Inflates unattached so bind receives the item root. A null viewGroup is accepted here
        // unless attachToParent is true, when addView needs it.
        View inflate = layoutInflater.inflate(R.layout.list_item_category_manage, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public LinearLayout getRoot() {
        return this.rootView;
    }
}
