/*
 * Shows a blocking progress dialog that the user cannot dismiss: outside touches are ignored and
 * the back key is consumed, so only code can close it. The dialog is centered, 30% of the screen
 * width wide, and animated with dim_anim.
 */
package app.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.beldedex.neatreader.r2.main.R
import dialog.BaseDialogFragment

class LoadingDialog: BaseDialogFragment(), DialogInterface.OnKeyListener {

    override fun initView(view: View) {

    }

    override fun initData() {
        setStyle(STYLE_NO_TITLE, R.style.custom_progress_dialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.setCanceledOnTouchOutside(false)
        val view = inflater.inflate(R.layout.dialog_loading, container, false)
        dialog?.setOnKeyListener(this)
        return view
    }

    override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        // Returning true for the back key consumes both its down and up events, so back never
        // cancels the dialog; other keys pass through.
        return keyCode == KeyEvent.KEYCODE_BACK
    }

    override fun onStart() {
        super.onStart()
        val lp = dialog?.window?.attributes ?: return
        lp.gravity = Gravity.CENTER
        val dm = DisplayMetrics()
        activity?.let {
            it.windowManager.defaultDisplay.getMetrics(dm)
            // E.g. 324 px wide on a 1080 px screen, with the height following the content.
            dialog?.window?.setLayout((dm.widthPixels * 0.3).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        }

        dialog?.window?.attributes = lp
        dialog?.window?.setWindowAnimations(R.style.dim_anim)

    }

    companion object {
        const val TAG_BATCH_SYNC = "BATCH_SYNC_LOADING"
        const val TAG_SYSTEM_RECREATE = "SYSTEM_RECREATE"

        fun newInstance(): LoadingDialog {
            val args = Bundle()
            val fragment = LoadingDialog()
            fragment.arguments = args
            return fragment
        }
    }
}
