/*
 * Shows a small sort and filter popup placed under the toolbar at the top end of the screen.
 * newInstance stores the toolbar height and a BooleanArray of the current choices in the
 * arguments. initView restores the radio and checkbox state from that array and only then
 * registers listeners, so the restore raises no callbacks. Later user changes go to the
 * ItemTouchListener as index codes that match the array indices: 0 and 1 for the sort order and 3
 * for the hide-cloud checkbox. onDismiss drops the listener.
 */
package app.dialog

import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.Window
import android.widget.RadioGroup
import com.beldedex.neatreader.r2.main.R
import app.databinding.DialogSortBinding
import dialog.BaseDialogFragment
import app.listener.ItemTouchListener
import app.reader.util.DensityUtils

/**
 * 书籍排序/过滤的选项对话框
 */
class FilterDialogFragment : BaseDialogFragment(), View.OnClickListener,
    RadioGroup.OnCheckedChangeListener {
    // 点击监听器，用于处理按钮点击事件
    private var listener: ItemTouchListener? = null

    private var binding: DialogSortBinding? = null
    private var toolbarHeight: Int = 0
    private lateinit var filterArray: BooleanArray

    // 还原过滤项（0: 最近阅读, 1: 书名, 3: 隐藏纯云书籍）
    private fun restoreFilterState() {
        // Both !! throw if the fragment was not created through newInstance or the array is
        // absent. Indices are visited in ascending order, so when 0 and 1 are both true, index 1
        // is applied last and the book-name button wins; index 2 and any index above 3 are
        // ignored.
        filterArray = arguments!!.getBooleanArray(FILTER_ARRAY)!!
        for (i in 0 until filterArray.size) {
            if (filterArray[i]) {
                when (i) {
                    1 -> //按书名排序
                        binding?.rdGroupSort?.check(R.id.rbtn_book_name)

                    0 -> binding?.rdGroupSort?.check(R.id.rbtn_recent)
                    3 -> binding?.cbxHideCloud?.setChecked(true)
                }
            }
        }
    }

    override fun initView(rootView: View) {
        restoreFilterState()
        // Registered after restoreFilterState so the programmatic check() calls are not echoed
        // back to the listener as user choices.
        binding?.rdGroupSort?.setOnCheckedChangeListener(this)
        binding?.cbxHideCloud?.setOnClickListener(this)
    }

    override fun initData() {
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
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)

        binding = DialogSortBinding.inflate(inflater, container, false)
        return requireNotNull(binding).root
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    /**
     * Any other checked id is ignored, and nothing is reported while no listener is set.
     */
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        if (checkedId == R.id.rbtn_recent) {//按最近阅读排序
            if (listener != null) {
                listener!!.onItemTouch(group, 0)
            }
        } else if (checkedId == R.id.rbtn_book_name) {//按书名排序
            if (listener != null) {
                listener!!.onItemTouch(group, 1)
            }
        }
    }

    override fun onClick(v: View) {
        if (v.id == R.id.cbx_hide_cloud) {//隐藏纯云书籍
            if (listener != null) {
                // Code 3 is sent on every click without the new checked state, so the receiver has
                // to track or read the toggle itself.
                listener!!.onItemTouch(v, 3)
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        setListener(null)
        super.onDismiss(dialog)
    }

    override fun onStart() {
        super.onStart()
        // Read on each start, so the position follows the arguments and defaults to 0 when they
        // are missing.
        toolbarHeight = arguments?.getInt(TOOLBAR_HEIGHT) ?: 0
        val window = dialog?.window
        if (window != null) {
            val params = window.attributes
            params.gravity = Gravity.TOP or Gravity.END
            params.width = WRAP_CONTENT
            params.height = WRAP_CONTENT
            // TOP_MARGIN is added as raw pixels, unlike the dp-converted x offset; a toolbar
            // height of 168 gives y = 208.
            params.y = toolbarHeight + TOP_MARGIN // 保证在Toolbar底部

            val horizontalPadding = DensityUtils.dpToPx(requireContext(), 5f)
            // With END gravity this x offset is measured inward from the end edge, and toInt
            // truncates the converted value.
            params.x = horizontalPadding.toInt()

            // 设置灰度值 (0.0为完全透明，1.0为完全不透明)
            params.dimAmount = 0.3f
            window.attributes = params
            // 设置透明背景和窗口动画
            window.setBackgroundDrawable(ColorDrawable(0))
            // The ColorDrawable(0) set just above removes the window's default background, so only
            // the inflated layout is drawn.
            window.setWindowAnimations(R.style.dim_anim)
        }
    }

    companion object Companion {
        const val TOOLBAR_HEIGHT: String = "TOOLBAR_HEIGHT"
        const val FILTER_ARRAY: String = "FILTER_ARRAY"
        const val TOP_MARGIN: Int = 40

        fun newInstance(
            toolbarHeight: Int,
            filterArray: BooleanArray
        ): FilterDialogFragment {
            val fragment = FilterDialogFragment()
            val args = Bundle()
            args.putInt(TOOLBAR_HEIGHT, toolbarHeight)
            args.putBooleanArray(FILTER_ARRAY, filterArray)
            fragment.arguments = args
            return fragment
        }
    }
}
