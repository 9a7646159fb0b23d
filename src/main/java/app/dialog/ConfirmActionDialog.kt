/*
 * Bottom confirmation dialog for a batch action, which is either clear or delete depending on the
 * boolean given to `newInstance`. `initView` sets the title, message and confirm label for that
 * mode and wires both buttons. A confirm tap is reported to the `ItemTouchListener` with position
 * -1, while cancel only closes the dialog. Both paths dismiss.
 */
package app.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import app.databinding.BatchConfirmDialogBinding
import app.listener.ItemTouchListener
import com.beldedex.neatreader.r2.nrshared.R
import dialog.BaseDialogFragment

class ConfirmActionDialog : BaseDialogFragment(), View.OnClickListener {
    private var binding: BatchConfirmDialogBinding? = null
    private var listener: ItemTouchListener? = null

    companion object {
        private const val EXTRA_CONFIRM_TYPE = "EXTRA_CONFIRM_TYPE"

        /**
         * `true` selects the clear texts and `false` the delete texts.
         */
        fun newInstance(confirmType: Boolean): ConfirmActionDialog {
            val args = Bundle()
            args.putBoolean(EXTRA_CONFIRM_TYPE, confirmType)
            val fragment = ConfirmActionDialog()
            fragment.arguments = args
            return fragment
        }
    }

    override fun initView(view: View) {
        // If the arguments are missing entirely, the dialog falls back to clear mode.
        val isClearType = arguments?.getBoolean(EXTRA_CONFIRM_TYPE) ?: true

        if (isClearType) {
            binding?.titleText?.setText(R.string.title_clear)
            binding?.messageText?.setText(R.string.message_clear)
            binding?.confirmButton?.setText(R.string.batch_clear)
        } else {
            binding?.titleText?.setText(R.string.title_delete)
            binding?.messageText?.setText(R.string.message_delete)
            binding?.confirmButton?.setText(R.string.bot_del)
        }

        binding?.confirmButton?.setOnClickListener(this)
        binding?.cancelButton?.setOnClickListener(this)
    }

    override fun initData() {
        // The style comes from the main module's R, because this file's imported R points at the
        // shared resources.
        setStyle(DialogFragment.STYLE_NO_TITLE, com.beldedex.neatreader.r2.main.R.style.bottom_dialog)
    }

    fun setListener(listener: ItemTouchListener?) {
        this.listener = listener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.setCanceledOnTouchOutside(true)
        binding = BatchConfirmDialogBinding.inflate(inflater, container, false)

        return requireNotNull(binding).root
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    override fun onClick(v: View) {
        // Any clicked view whose id differs from `btn_cancel` counts as confirm and is reported.
        if (v.id != com.beldedex.neatreader.r2.main.R.id.btn_cancel)
            listener?.onItemTouch(v, -1)
        this.dismissDialog()
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Dropping the listener means a later click can no longer trigger a batch action.
        listener = null
        super.onDismiss(dialog)
    }

    override fun onStart() {
        super.onStart()
        val window = dialog?.window
        val params = window?.attributes
        params?.gravity = Gravity.BOTTOM
        params?.width = ViewGroup.LayoutParams.MATCH_PARENT
        params?.dimAmount = 0.3f
        window?.attributes = params
        // This uses `dim_anim` rather than the `bot_anim` used by the other bottom dialogs.
        window?.setWindowAnimations(com.beldedex.neatreader.r2.main.R.style.dim_anim)
    }
}
