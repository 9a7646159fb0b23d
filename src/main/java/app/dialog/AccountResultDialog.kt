/*
 * Shows one of three full-screen account dialogs (logout, sign-up or member upgrade), picked by an
 * integer type passed through `newInstance`. `onCreateView` reads that type, inflates the matching
 * layout and wires its buttons, and every user action goes back through a single
 * `ItemActionListener` as an action code. Confirm clicks and the back key report to the listener,
 * which is left to react and dismiss, except that the logout close icon dismisses directly. The
 * window is made edge-to-edge in `onCreateDialog`, and `setupInsets` is then applied to whichever
 * root view was inflated.
 */
package app.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.WindowCompat
import androidx.fragment.app.DialogFragment
import app.listener.ItemActionListener
import app.reader.util.ModeChecker
import com.beldedex.neatreader.r2.main.R
import dialog.BaseDialogFragment

class AccountResultDialog : BaseDialogFragment(), View.OnClickListener,
    DialogInterface.OnKeyListener {

    /**
     * Set by the host through `setCallback` and cleared in `onDismiss`, so actions after dismissal
     * reach nobody.
     */
    private var callback: ItemActionListener? = null

    private lateinit var closeIv: ImageView

    /**
     * Stays null until `onCreateView` reads the argument; `onKey` relies on it to tell the logout
     * dialog apart.
     */
    private var dialogType: Int? = null

    companion object {
        const val TAG = "ACCOUNT_RESULT_DIALOG"

        private const val TYPE = "TYPE"

        /**
         * The type lives in the fragment arguments, so it is still there when the framework
         * recreates the fragment. Only 4, 5 and 7 inflate a layout.
         */
        fun newInstance(type: Int): AccountResultDialog {
            val args = bundleOf(TYPE to type)
            val fragment = AccountResultDialog()
            fragment.arguments = args
            return fragment
        }
    }

    override fun initView(view: View) {}

    override fun initData() {
        // Picks the light full-screen style with system-bar handling when `ModeChecker` reports
        // light mode, otherwise the default full-screen style.
        setStyle(DialogFragment.STYLE_NO_TITLE, if (ModeChecker.isLightMode()) R.style.Full_Screen_Dialog_Light_SystemBar else R.style.Full_Screen_Dialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.setCanceledOnTouchOutside(true)
        var rootView: View? = null
        // `requireArguments` throws if the fragment was not built through `newInstance`. A missing
        // key reads as 0, which matches no branch and leaves `rootView` null.
        this.dialogType = requireArguments().getInt(TYPE)
        when (dialogType) {
            4 -> { // logout dialog
                rootView = inflater.inflate(R.layout.dialog_logout, container, false)
                val confirmButton: TextView = rootView.findViewById(R.id.btn_logout_confirm)
                closeIv = rootView.findViewById(R.id.iv_close)
                rootView.findViewById<TextView>(R.id.tv_title).setText(getString(com.beldedex.neatreader.r2.nrshared.R.string.logout))
                // Only the logout close icon dismisses on its own; the other two types hand
                // closing over to the callback.
                closeIv.setOnClickListener { this.dismissDialog() }
                confirmButton.setOnClickListener(this)
            }

            5 -> { // sign-up dialog
                rootView = inflater.inflate(R.layout.dialog_signup, container, false)
                closeIv = rootView.findViewById(R.id.iv_close)
                val confirmButton: Button = rootView.findViewById(R.id.btn_start)
                closeIv.setOnClickListener {
                    // Reports action 3 with the confirm button as the view, exactly as a confirm
                    // click does through `onClick`.
                    callback?.onItemAction(
                        confirmButton,
                        3,
                        null
                    )
                }
                confirmButton.setOnClickListener(this)
            }
            7 -> { // member upgrade dialog
                rootView = inflater.inflate(R.layout.dialog_member_upgrade, container, false)
                closeIv = rootView.findViewById(R.id.iv_close)
                val submitButton: Button = rootView.findViewById(R.id.btn_restart)
                closeIv.setOnClickListener {
                    callback?.onItemAction(
                        submitButton,
                        3,
                        null
                    )
                }
                submitButton.setOnClickListener(this)
            }
        }

        // Runs with whatever `rootView` the branch produced, which may be null for an unknown
        // type.
        setupInsets(rootView)

        // Routes hardware keys to `onKey` so the back press becomes a callback instead of a plain
        // cancel.
        dialog?.setOnKeyListener(this)
        return rootView
    }

    override fun onDestroyView() {
        initImmersionBar()
        super.onDestroyView()
    }

    fun setCallback(callback: ItemActionListener?) {
        this.callback = callback
    }

    override fun onClick(v: View) {
        // Every confirm-style button in all three layouts lands here with action 3; the listener
        // tells them apart by the view.
        callback?.onItemAction(v, 3, null)
    }

    override fun onDismiss(dialog: DialogInterface) {
        this.setCallback(null)
        super.onDismiss(dialog)
    }

    override fun onStart() {
        super.onStart()
        val window: Window? = dialog?.window
        window?.setWindowAnimations(R.style.dim_anim)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog: Dialog = super.onCreateDialog(savedInstanceState)
        // Turning off decor fitting lets the content draw behind the system bars, so the window no
        // longer pads for them itself.
        dialog.window?.let { WindowCompat.setDecorFitsSystemWindows(it, false) }
        return dialog
    }

    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent): Boolean {
        // back key pressed: the logout dialog reports action 4, the others action 3
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            // For example, type 4 with back pressed sends action 4 with `closeIv`, while type 5 or
            // 7 sends action 3.
            if (dialogType != null && dialogType == 4) {
                callback?.onItemAction(closeIv, 4, null)
            } else {
                callback?.onItemAction(closeIv, 3, null)
            }
            // Consuming the down event stops the dialog's default back handling, so it stays open
            // until the listener acts.
            return true
        }
        return false
    }
}
