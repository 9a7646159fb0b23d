/*
 * Non-modal bottom bar for batch book management with category, clear and delete buttons. The
 * window flags let touches outside the bar still reach the screen underneath, and the dialog
 * neither cancels on outside touch nor dims. Button clicks go to an `ItemTouchListener` with
 * position -1 and do not close the bar. The back key is forwarded to a separate dismiss listener.
 * The host toggles the buttons through `setButtonsEnabled` while the bar is showing.
 */
package app.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import app.databinding.BatchBookManageDialogBinding
import app.listener.ItemTouchListener
import app.reader.util.DensityUtils
import com.beldedex.neatreader.r2.main.R
import dialog.BaseDialogFragment

class BottomActionDialog : BaseDialogFragment(), View.OnClickListener, DialogInterface.OnKeyListener {

    private var callback: ItemTouchListener? = null
    /**
     * Told about back presses; this is not the dialog's own `OnDismissListener` registration.
     */
    private var dismissListener: DialogInterface.OnDismissListener? = null
    private var binding: BatchBookManageDialogBinding? = null

    companion object {
        fun newInstance(): BottomActionDialog {
            val args = Bundle()
            val fragment = BottomActionDialog()
            fragment.arguments = args
            return fragment
        }
    }

    override fun initView(view: View) {
        binding?.batchCategoryButton?.setOnClickListener(this)
        binding?.batchClearButton?.setOnClickListener(this)
        binding?.batchDeleteButton?.setOnClickListener(this)
    }

    override fun initData() {
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.bottom_dialog)
    }

    fun setCallbacks(listener: ItemTouchListener?, dismissListener: DialogInterface.OnDismissListener?) {
        this.callback = listener
        this.dismissListener = dismissListener
    }

    /**
     * With `enabled` true and `totalBds` false, category and delete are enabled but clear is
     * disabled. With `enabled` false, all three are disabled whatever `totalBds` is. Calls before
     * the view exists do nothing, because `binding` is null.
     */
    fun setButtonsEnabled(enabled: Boolean, totalBds: Boolean) {
        binding?.batchCategoryButton?.isEnabled = enabled
        binding?.batchDeleteButton?.isEnabled = enabled
        binding?.batchClearButton?.isEnabled = if (enabled) totalBds else enabled
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The bar stays open when the user taps the content behind it.
        dialog?.setCanceledOnTouchOutside(false)
        // `FLAG_NOT_TOUCH_MODAL` passes touches outside the window to the windows behind it.
        // `FLAG_WATCH_OUTSIDE_TOUCH` still delivers an outside event to this window.
        dialog?.window?.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
        )
        dialog?.window?.setFlags(
            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
        )
        dialog?.setOnKeyListener(this)

        binding = BatchBookManageDialogBinding.inflate(inflater, container, false)
        return requireNotNull(binding).root
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    override fun onClick(v: View) {
        // All three buttons share position -1, so the listener must branch on the view.
        callback?.onItemTouch(v, -1)
    }

    override fun onDismiss(dialog: DialogInterface) {
        setCallbacks(null, null)
        super.onDismiss(dialog)
    }

    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Runs for every back key event, both down and up.
            dismissListener?.onDismiss(dialog)
        }
        // Returning false leaves the dialog's own back handling in place.
        return false
    }

    override fun onStart() {
        super.onStart()
        val window = dialog?.window
        val params = window?.attributes
        params?.gravity = Gravity.BOTTOM
        params?.width = ViewGroup.LayoutParams.MATCH_PARENT
        // The height comes from a dimension resource, truncated to whole pixels by `toInt`.
        params?.height = context?.resources?.getDimension(R.dimen.height_member_payment_btn)?.toInt()
            ?: DensityUtils.dp2px(context!!, 56.0f).toInt()
        // A zero dim keeps the screen behind fully visible while the bar is up.
        params?.dimAmount = 0.0f
        window?.attributes = params
        window?.setWindowAnimations(R.style.bot_anim)
    }
}
