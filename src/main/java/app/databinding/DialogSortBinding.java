/*
 * Exposes the dialog_sort layout's controls as typed fields: a checkbox, two radio buttons, their
 * radio group, two text views and a plain separator view. inflate creates the tree and calls bind,
 * which resolves seven children in sequence. bind either returns a fully populated binding or
 * throws NullPointerException naming the first absent id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.beldedex.neatreader.r2.main.R;

public final class DialogSortBinding {
    private final LinearLayout rootView;

    public final CheckBox cbxHideCloud;

    public final RadioButton rbtnBookName;

    public final RadioButton rbtnRecent;

    public final RadioGroup rdGroupSort;

    /**
     * Bound from the child whose id is R.id.view; it is looked up as a plain View, so any widget
     * type with that id satisfies bind.
     */
    public final View separatorView;

    public final TextView tvOverview;

    public final TextView tvSort;

    /**
     * Parameter order differs from field declaration order because the separator comes last, after
     * the two text views. Calls must follow this parameter list, not the field list.
     */
    private DialogSortBinding(LinearLayout linearLayout, CheckBox checkBox, RadioButton radioButton, RadioButton radioButton2, RadioGroup radioGroup, TextView textView, TextView textView2, View view) {
        this.rootView = linearLayout;
        this.cbxHideCloud = checkBox;
        this.rbtnBookName = radioButton;
        this.rbtnRecent = radioButton2;
        this.rdGroupSort = radioGroup;
        this.tvOverview = textView;
        this.tvSort = textView2;
        this.separatorView = view;
    }

    public static DialogSortBinding bind(View view) {
        // Each step reassigns id before searching, so the throw below reports whichever of the
        // seven ids failed first. For example, a missing rd_group_sort stops the chain before
        // tv_overview is ever looked up.
        int id = R.id.cbx_hide_cloud;
        CheckBox checkBox = (CheckBox) ViewBindings.findChildViewById(view, id);
        if (checkBox != null) {
            id = R.id.rbtn_book_name;
            RadioButton radioButton = (RadioButton) ViewBindings.findChildViewById(view, id);
            if (radioButton != null) {
                id = R.id.rbtn_recent;
                RadioButton radioButton2 = (RadioButton) ViewBindings.findChildViewById(view, id);
                if (radioButton2 != null) {
                    id = R.id.rd_group_sort;
                    RadioGroup radioGroup = (RadioGroup) ViewBindings.findChildViewById(view, id);
                    if (radioGroup != null) {
                        id = R.id.tv_overview;
                        TextView textView = (TextView) ViewBindings.findChildViewById(view, id);
                        if (textView != null) {
                            id = R.id.tv_sort;
                            TextView textView2 = (TextView) ViewBindings.findChildViewById(view, id);
                            if (textView2 != null) {
                                id = R.id.view;
                                View separator = ViewBindings.findChildViewById(view, id);
                                if (separator != null) {
                                    // The root is cast to LinearLayout only here, after every
                                    // child was found, so a wrong root type shows up as
                                    // ClassCastException rather than the missing-view message.
                                    return new DialogSortBinding((LinearLayout) view, checkBox, radioButton, radioButton2, radioGroup, textView, textView2, separator);
                                }
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static DialogSortBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // attachToParent false here lets viewGroup contribute only layout params. The view is
        // added by hand afterwards, so bind always receives the inflated root.
        View inflate = layoutInflater.inflate(R.layout.dialog_sort, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public LinearLayout getRoot() {
        return this.rootView;
    }
}
