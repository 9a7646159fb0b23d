/*
 * Binds the dialog_user_terms layout: a LinearLayout root with header, body and footer text views
 * plus cancel and confirm text views. inflate creates the tree and passes it to bind, which
 * requires all five children. bind returns them as public final fields next to the root that
 * getRoot exposes.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.beldedex.neatreader.r2.main.R;

public final class DialogUserTermsBinding {
    private final LinearLayout rootView;

    public final TextView tvCancel;

    public final TextView tvConfirm;

    public final TextView tvContentBody;

    public final TextView tvContentFooter;

    public final TextView tvContentHeader;

    private DialogUserTermsBinding(LinearLayout linearLayout, TextView textView, TextView textView2, TextView textView3, TextView textView4, TextView textView5) {
        this.rootView = linearLayout;
        this.tvCancel = textView;
        this.tvConfirm = textView2;
        this.tvContentBody = textView3;
        this.tvContentFooter = textView4;
        this.tvContentHeader = textView5;
    }

    public static DialogUserTermsBinding bind(View view) {
        // Lookups run in alphabetical order of id name. Because id tracks the lookup in progress,
        // a failure names the first missing view in that order.
        int id = R.id.tv_cancel;
        TextView textView = (TextView) ViewBindings.findChildViewById(view, id);
        if (textView != null) {
            id = R.id.tv_confirm;
            TextView textView2 = (TextView) ViewBindings.findChildViewById(view, id);
            if (textView2 != null) {
                id = R.id.tv_content_body;
                TextView textView3 = (TextView) ViewBindings.findChildViewById(view, id);
                if (textView3 != null) {
                    id = R.id.tv_content_footer;
                    TextView textView4 = (TextView) ViewBindings.findChildViewById(view, id);
                    if (textView4 != null) {
                        id = R.id.tv_content_header;
                        TextView textView5 = (TextView) ViewBindings.findChildViewById(view, id);
                        if (textView5 != null) {
                            // Arguments map by position: textView3 is body, textView4 footer and
                            // textView5 header, matching the constructor's parameter order. All
                            // five are TextView, so a swapped argument would still compile.
                            return new DialogUserTermsBinding((LinearLayout) view, textView, textView2, textView3, textView4, textView5);
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static DialogUserTermsBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // Inflating unattached and then calling addView keeps the value passed to bind the
        // inflated root. With attachToParent true, a null viewGroup throws.
        View inflate = layoutInflater.inflate(R.layout.dialog_user_terms, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public LinearLayout getRoot() {
        return this.rootView;
    }
}
