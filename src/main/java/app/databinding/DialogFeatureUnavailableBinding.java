/*
 * Wraps the inflated dialog_feature_unavailable layout as typed fields: a LinearLayout root with
 * an image view and four text views. inflate builds the view tree and hands it to bind, which
 * finds every child by id and stops at the first one that is absent. getRoot returns the root to
 * place in a dialog.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.beldedex.neatreader.r2.main.R;

public final class DialogFeatureUnavailableBinding {
    private final LinearLayout rootView;

    public final ImageView ivIndicator;

    public final TextView tvCancel;

    public final TextView tvConfirm;

    public final TextView tvMessage;

    public final TextView tvTitle;

    private DialogFeatureUnavailableBinding(LinearLayout linearLayout, ImageView imageView, TextView textView, TextView textView2, TextView textView3, TextView textView4) {
        this.rootView = linearLayout;
        this.ivIndicator = imageView;
        this.tvCancel = textView;
        this.tvConfirm = textView2;
        this.tvMessage = textView3;
        this.tvTitle = textView4;
    }

    public static DialogFeatureUnavailableBinding bind(View view) {
        // Ids are checked in a fixed order, and id is reassigned before each lookup, so when the
        // chain stops early id still names the first view not found. For example, a layout without
        // tv_message makes the exception report tv_message, not tv_title.
        int id = R.id.iv_indicator;
        ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, id);
        if (imageView != null) {
            id = R.id.tv_cancel;
            TextView textView = (TextView) ViewBindings.findChildViewById(view, id);
            if (textView != null) {
                id = R.id.tv_confirm;
                TextView textView2 = (TextView) ViewBindings.findChildViewById(view, id);
                if (textView2 != null) {
                    id = R.id.tv_message;
                    TextView textView3 = (TextView) ViewBindings.findChildViewById(view, id);
                    if (textView3 != null) {
                        id = R.id.tv_title;
                        TextView textView4 = (TextView) ViewBindings.findChildViewById(view, id);
                        if (textView4 != null) {
                            // Casting the root to LinearLayout throws ClassCastException if bind
                            // is handed another view type, and this only happens after all five
                            // children were found.
                            return new DialogFeatureUnavailableBinding((LinearLayout) view, imageView, textView, textView2, textView3, textView4);
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null; getResourceName turns the int id into its full
        // resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static DialogFeatureUnavailableBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // Inflates with attachToParent false so viewGroup only supplies layout params, then adds
        // the view itself when asked. A null viewGroup with attachToParent true fails inside
        // addView.
        View inflate = layoutInflater.inflate(R.layout.dialog_feature_unavailable, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public LinearLayout getRoot() {
        return this.rootView;
    }
}
