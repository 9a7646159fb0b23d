/*
 * Shows a bottom-anchored confirmation dialog whose title, message and confirm label depend on a
 * login flag passed through newInstance as a fragment argument. onCreateView inflates the binding,
 * initView fills in the texts and wires both buttons to onClick, and onStart pins the window to
 * the bottom edge at full width over a dimmed backdrop. A caller registers an ItemTouchListener
 * with setListener before showing. A confirming click reaches it as position -1, and onDismiss
 * clears it, so a listener lasts for one showing only.
 */
package app.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import com.beldedex.neatreader.r2.nrshared.R
import app.databinding.BatchConfirmDialogBinding
import dialog.BaseDialogFragment
import app.listener.ItemTouchListener
import compat.ContextColors

/**
 * 确认对话框（区分登录与未登录两种提示）
 */
class ConfirmDialogFragment : BaseDialogFragment(), View.OnClickListener {
    // 点击监听器，用于处理按钮点击事件
    private var listener: ItemTouchListener? = null

    // 视图绑定
    private var binding: BatchConfirmDialogBinding? = null
    override fun initView(rootView: View) {
        // A missing arguments bundle falls back to true, so a fragment built without newInstance
        // shows the logged-in texts.
        val isLogin = arguments?.getBoolean(EXTRA_CONFIRM_TYPE) ?: true
        if (isLogin) {
            binding?.titleText?.let { it.text = getString(R.string.setting_confirm_title_login) }
            binding?.messageText?.let { it.text = getString(R.string.setting_confirm_message_login) }
            binding?.confirmButton?.let { it.setText(R.string.account_logout) }
        } else {
            binding?.titleText?.let { it.text = getString(R.string.setting_confirm_title_unlogin) }
            binding?.messageText?.let { it.text = getString(R.string.setting_confirm_message_unlogin) }
            binding?.confirmButton?.let { it.setText(R.string.positive_btn) }
        }
        // context!! throws if the fragment is no longer attached when the views are set up; both
        // branches share this blue colour.
        binding?.confirmButton?.setTextColor(ContextColors.getColor(context!!, R.color.blue_theme))
        binding?.confirmButton?.setOnClickListener(this)
        binding?.cancelButton?.setOnClickListener(this)
    }

    override fun initData() {
        // 设置对话框样式为无标题
        setStyle(1, com.beldedex.neatreader.r2.main.R.style.bottom_dialog)
    }

    /**
     * 设置点击监听器
     * @param listener 点击监听器
     */
    fun setListener(listener: ItemTouchListener?) {
        this.listener = listener
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // 点击外部可以关闭
        dialog?.setCanceledOnTouchOutside(true)
        binding = BatchConfirmDialogBinding.inflate(inflater, container, false)
        // requireNotNull only guards the assignment just made; onDestroyView releases the binding
        // again, and every binding access uses ?. so it does nothing once the binding is null.
        return requireNotNull(binding).root
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    override fun onClick(v: View) {
        // Every button except the cancel id reports -1 to the listener. The dismiss() call below runs
        // on every click either way.
        if (v.id != com.beldedex.neatreader.r2.main.R.id.btn_cancel) {
            listener?.onItemTouch(v, -1)
        }
        dismiss()
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Clearing before super means no click arriving after dismissal reaches the old listener;
        // a reused instance needs setListener again.
        setListener(null)
        super.onDismiss(dialog)
    }

    /**
     * 设置对话框窗口参数
     */
    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            val windows = dialog.window
            if (windows != null) {
                val params = windows.attributes
                params.gravity = Gravity.BOTTOM
                params.width = MATCH_PARENT
                // 设置灰度值 (0.0为完全透明，1.0为完全不透明)
                params.dimAmount = 0.3f
                // The attributes are changed on the returned object and then assigned back, which
                // applies the gravity, width and dim changes to the window.
                windows.attributes = params
                // 设置窗口动画
                windows.setWindowAnimations(com.beldedex.neatreader.r2.main.R.style.dim_anim)
            }
        }
    }

    companion object Companion {
        private const val EXTRA_CONFIRM_TYPE = "EXTRA_CONFIRM_TYPE"
        fun newInstance(isLogin: Boolean): ConfirmDialogFragment {
            val fragment = ConfirmDialogFragment()
            val args = Bundle()
            // The flag travels in the arguments bundle rather than a field, so it is restored with
            // the fragment when it is recreated.
            args.putBoolean(EXTRA_CONFIRM_TYPE, isLogin)
            fragment.arguments = args
            return fragment
        }
    }
}
