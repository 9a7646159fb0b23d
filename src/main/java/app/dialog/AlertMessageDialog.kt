/*
 * Shows one of three fixed alert messages in a dialog fragment, chosen by a type string that
 * newInstance puts into the arguments and onCreateDialog reads back. Each type's positive button
 * reports to the host's ItemTouchListener with a new bare View, while negative buttons only close
 * the dialog. onStart sizes the window to the screen and dims the background. onDismiss drops the
 * listener so nothing is reported after the dialog closes.
 */
package app.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.appcompat.app.AlertDialog
import app.listener.ItemTouchListener
import app.reader.util.DeviceUtils
import com.beldedex.neatreader.r2.nrshared.R
import dialog.BaseDialogFragment

class AlertMessageDialog : BaseDialogFragment() {

    companion object {
        const val TAG = "TAG_NeatAlertDialog"

        const val TAG_DELETE_CATEGORY = "DELETE_CATEGORY"
        const val TAG_DISABLED_ACCOUNT = "DISABLED_ACCOUNT"
        const val TAG_NO_BOOK = "NO_BOOK_DIALOG"

        private const val EXTRA_TYPE = "TYPE"

        /**
         * The type goes into the arguments rather than a field, so it survives the fragment being
         * recreated from saved state.
         */
        fun newInstance(type: String): AlertMessageDialog {
            val args = Bundle().apply {
                putString(EXTRA_TYPE, type)
            }

            return AlertMessageDialog().apply {
                arguments = args
            }
        }
    }

    /**
     * Set by the host after creation and not saved, so a recreated dialog has no listener until
     * the host sets it again.
     */
    var listener: ItemTouchListener? = null

    /**
     * The positive button passes which as DialogInterface.BUTTON_POSITIVE, so the listener gets -1
     * here, while the other two handlers always send 1.
     */
    private fun onNoBookConfirmed(dialogInterface: DialogInterface, which: Int) {
        listener?.onItemTouch(View(context), which)
    }

    private fun onDeleteCategoryConfirmed(dialogInterface: DialogInterface, which: Int) {
        listener?.onItemTouch(View(context), 1)
    }

    private fun onDisabledAccountConfirmed(dialogInterface: DialogInterface, which: Int) {
        listener?.onItemTouch(View(context), 1)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = activity!!
        val builder = AlertDialog.Builder(context)

        // A missing type becomes an empty string, which matches no branch and leaves a dialog with
        // no title, message or buttons.
        val dialogType = arguments?.getString(EXTRA_TYPE).orEmpty()
        when (dialogType) {
            TAG_DELETE_CATEGORY -> {
                builder.apply {
                    setTitle(R.string.delete_category_title)
                    setMessage(R.string.delete_category_content)
                    setPositiveButton(R.string.positive_delete, ::onDeleteCategoryConfirmed)
                    setNegativeButton(R.string.negative_btn, null)
                }
            }
            TAG_DISABLED_ACCOUNT -> {
                builder.apply {
                    setMessage(R.string.disabled_account)
                    setPositiveButton(R.string.unavail_google_confirm, ::onDisabledAccountConfirmed)
                }
            }
            TAG_NO_BOOK -> {
                builder.apply {
                    setTitle(R.string.no_find_book_title)
                    setMessage(getString(R.string.no_find_book))
                    setPositiveButton(R.string.positive_delete, ::onNoBookConfirmed)
                    setNegativeButton(R.string.negative_btn, null)
                }
            }
        }

        return builder.create()
    }

    override fun initView(view: View) {

    }

    override fun initData() {
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Uses the same 0.424 and 0.67 width ratios as the large-screen branch of
        // resizeAlertWindow, with wrapped height.
        setDialogSizeWithHeight(0.424f, ViewGroup.LayoutParams.WRAP_CONTENT, 0.67f, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onStart() {
        super.onStart()
        // Without a window there is nothing to size or dim.
        val window = dialog?.window ?: return
        resizeAlertWindow(window)
        val lp = window.attributes
        lp.dimAmount = 0.3f
        window.attributes = lp
    }

    private fun resizeAlertWindow(window: Window) {
        activity?.run {
            val displayMetrics = DeviceUtils.getDisplayMetrics(this)
            if (DeviceUtils.isLargeScreen(this)) {
                val horizontalRatio = 0.424f
                val secondaryRatio = 0.670f
                // On a 2000 px wide large screen this gives 848 px, and 1340 px for the secondary
                // width.
                val width = (displayMetrics.widthPixels * horizontalRatio).toInt()
                val secondaryWidth = (displayMetrics.widthPixels * secondaryRatio).toInt()
                DeviceUtils.applyDialogSize(this, window, width, ViewGroup.LayoutParams.WRAP_CONTENT, secondaryWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
            } else {
                // Smaller screens get 90% of the width, e.g. 972 px on a 1080 px screen.
                val width = (displayMetrics.widthPixels * 0.9).toInt()
                window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        listener = null
        super.onDismiss(dialog)
    }
}
