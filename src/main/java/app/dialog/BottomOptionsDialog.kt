/*
 * Bottom sheet offering three ways to add books: Wi-Fi transfer, local import and online books. A
 * tap on any option is reported to the `ItemTouchListener` with position -1, after which the sheet
 * dismisses itself. The listener is cleared on dismiss.
 */
package app.dialog

import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import app.databinding.AddBookBotBinding
import app.listener.ItemTouchListener
import com.beldedex.neatreader.r2.main.R
import dialog.BaseDialogFragment

class BottomOptionsDialog : BaseDialogFragment(), View.OnClickListener {

    private var binding: AddBookBotBinding? = null
    private var callback: ItemTouchListener? = null

    companion object {
        fun newInstance(): BottomOptionsDialog {
            val args = Bundle()
            val fragment = BottomOptionsDialog()
            fragment.arguments = args
            return fragment
        }
    }

    override fun initView(view: View) {
        binding?.tvWifiBook?.setOnClickListener(this)
        binding?.tvImportLocal?.setOnClickListener(this)
        // All three options share this click handler and are told apart only by the view passed
        // along.
        binding?.tvOnlineBook?.setOnClickListener(this)
    }
    override fun initData() {
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.bottom_dialog)
    }

    fun setCallback(callback: ItemTouchListener?) {
        this.callback = callback
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.setCanceledOnTouchOutside(true)
        binding = AddBookBotBinding.inflate(inflater, container, false)
        return requireNotNull(binding).root
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }
    override fun onClick(v: View) {
        // The report happens before dismissal, while the callback is still set; `onDismiss` nulls
        // it afterwards.
        callback?.onItemTouch(v, -1)
        this.dismissDialog()
    }
    override fun onDismiss(dialog: DialogInterface) {
        this.setCallback(null)
        super.onDismiss(dialog)
    }
    override fun onStart() {
        super.onStart()
        val dialog = this.dialog
        val window = dialog?.window
        val layoutParams = window?.attributes
        layoutParams?.gravity = Gravity.BOTTOM
        layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
        // Bottom gravity, full width and 30% dim, the same placement as the other bottom dialogs.
        layoutParams?.dimAmount = 0.3f
        window?.attributes = layoutParams
        // A color of 0 is fully transparent ARGB, so the default dialog background is hidden.
        window?.setBackgroundDrawable(ColorDrawable(0))
        window?.setWindowAnimations(R.style.bot_anim)
    }
}
