/*
 * Shows scan progress counts in a bottom-anchored dialog and lets the user stop the scan. The
 * owner registers a StopListener. The stop button and any dismissal both call it, and dismissal
 * also drops it, so later dismissals report nothing. updateCounts depends on the views bound in
 * onCreateView. showProgress skips while the dialog is already visible, and dismissSafely acts
 * only once a dialog exists.
 */
package file.picker;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.leon.lfilepickerlibrary.R;

public class ScanProgressDialog extends DialogFragment implements View.OnClickListener {

    private TextView scannedCountText;
    private TextView foundCountText;
    private Button stopButton;
    private StopListener stopListener;

    private void bindViews(View view) {
        scannedCountText = (TextView) view.findViewById(R.id.tv_file_scanned_count);
        foundCountText = (TextView) view.findViewById(R.id.tv_file_find);
        stopButton = (Button) view.findViewById(R.id.btn_stop_scan);
        stopButton.setOnClickListener(this);
    }

    public static ScanProgressDialog newInstance() {

        Bundle args = new Bundle();

        ScanProgressDialog fragment = new ScanProgressDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Does nothing before the dialog is created; dismissAllowingStateLoss avoids the exception
     * plain dismiss throws after state has been saved.
     */
    public void dismissSafely() {
        if (getDialog() != null) {
            super.dismissAllowingStateLoss();
        }
    }

    public void setStopListener(StopListener stopListener) {
        this.stopListener = stopListener;
    }

    /**
     * Prevents a second show call while this instance's dialog is visible.
     */
    public void showProgress(FragmentManager fragmentManager, String tag) {
        if (getDialog() != null && getDialog().isShowing()) {
            return;
        }
        show(fragmentManager, tag);
    }

    /**
     * The second format string is filled with six integers in the order epub, txt, pdf, mobi, azw,
     * azw3.
     */
    public void updateCounts(int scanned, int epub, int txt, int pdf, int mobi, int azw, int azw3) {
        scannedCountText.setText(String.format(getString(R.string.book_scaned), scanned));
        foundCountText.setText(String.format(getString(R.string.book_scan_find), epub, txt, pdf, mobi, azw, azw3));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title feature must be removed before the content view is set, so it is done before
        // inflating.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_scan_progress, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (stopListener != null) {
            stopListener.onStopRequested();
        }
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        // Any way of dismissing reports a stop, then clears the listener so a later dismissal does
        // not report again.
        if (stopListener != null) {
            stopListener.onStopRequested();
            stopListener = null;
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // The window spans the full width at the bottom, is sized to its content, and dims
            // what is behind it only lightly (0.1).
            params.gravity = Gravity.BOTTOM;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.dimAmount = 0.1F;
            window.setAttributes(params);
            window.setWindowAnimations(R.style.anim_dim);
        }
    }

    public interface StopListener {
        void onStopRequested();
    }
}
