/*
 * Bottom-anchored dialog that confirms removing one book, identified by the position and type
 * given to `newInstance`. `initView` copies those arguments into fields and wires the remove text.
 * A click reports the view, position and type to `BookRemoveListener` and then dismisses.
 */
package app.dialog

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import app.databinding.DialogRemoveBinding
import com.beldedex.neatreader.r2.main.R
import dialog.BaseDialogFragment

class BookRemoveDialog : BaseDialogFragment(), View.OnClickListener  {
    private var callback: BookRemoveListener? = null
    /**
     * Holds 0 until `initView` reads the arguments.
     */
    private var bookPos: Int = 0
    private var bookType: Int = 0
    /**
     * Non-null only between `onCreateView` and `onDestroyView`.
     */
    private var binding: DialogRemoveBinding? = null

    companion object {
        const val TAG = "BOOK_REMOVE_DIALOG"
        private const val POS = "pos"
        private const val TYPE = "type"

        fun newInstance(pos: Int, type: Int): BookRemoveDialog {
            val args = Bundle()
            args.putInt(POS, pos)
            args.putInt(TYPE, type)
            val fragment = BookRemoveDialog()
            fragment.arguments = args
            return fragment
        }
    }

    override fun initView(view: View) {
        // `arguments!!` throws if the fragment was constructed without `newInstance`.
        this.bookPos = arguments!!.getInt(POS)
        this.bookType = arguments!!.getInt(TYPE)
        // `binding` is null until `onCreateView` inflates it, so the listener is attached only
        // when `initView` runs after that.
        binding?.removeTv?.setOnClickListener(this)
    }

    override fun initData() {
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.bottom_dialog)
    }

    fun setCallback(callback: BookRemoveListener?) {
        this.callback = callback
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.setCanceledOnTouchOutside(true)
        binding = DialogRemoveBinding.inflate(inflater, container, false)
        return requireNotNull(binding).root
    }

    override fun onDestroyView() {
        // Dropping the binding keeps the fragment from holding the destroyed view hierarchy.
        binding = null
        super.onDestroyView()
    }

    override fun onClick(v: View) {
        // The callback runs before `dismiss`, so it still sees this dialog's stored position and
        // type.
        callback?.onBookAction(v, this.bookPos, this.bookType)
        this.dismiss()
    }

    override fun onDismiss(dialog: DialogInterface) {
        this.setCallback(null)
        super.onDismiss(dialog)
    }

    override fun onStart() {
        super.onStart()
        val window = dialog?.window
        val layoutParams = window?.attributes
        // Bottom gravity with full width and a 30% dim behind. The transparent background lets the
        // layout's own shape show instead of the default dialog frame.
        layoutParams?.gravity = Gravity.BOTTOM
        layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams?.dimAmount = 0.3f
        window?.attributes = layoutParams
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setWindowAnimations(R.style.bot_anim)
    }

    /**
     * Implemented by the host to carry out the removal.
     */
    interface BookRemoveListener {
        fun onBookAction(view: View, pos: Int, type: Int)
    }
}
