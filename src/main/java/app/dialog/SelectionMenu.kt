/*
 * Manages a PopupWindow menu for a text selection, used both when a note is being created and when
 * an existing one is edited. show caches the inflated layout and the PopupWindow, remembers the
 * NoteMessage, and binds the copy, search and note buttons and the colour picker to this object.
 * showAtAnchor then measures the content and picks a position above or below the selection inside
 * the web view. Clicks and colour picks go to the NoteItemListener together with that NoteMessage.
 * Dismissal notifies the CheckedChangeListener and drops the cached view and window, so the next
 * show builds them again.
 */
package app.dialog

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.beldedex.neatreader.r2.main.R
import com.beldedex.neatreader.model.NoteMessage
import com.beldedex.neatreader.utils.LogUtils
import com.beldedex.neatreader.r2.view.ColorPickerRadioButton
import app.listener.CheckedChangeListener
import app.listener.ItemTouchListener
import app.listener.NoteItemListener
import logging.Logger
import app.reader.util.DensityUtils

/**
 * 可复用的划线菜单对话框，兼容创建与修改逻辑。
 */
class SelectionMenu(private val mContext: Context) : View.OnClickListener,
    ItemTouchListener, PopupWindow.OnDismissListener {
    // 点击监听器，用于处理不同菜单项的点击事件
    private var actionListener: NoteItemListener? = null

    // 选择菜单的关闭监听器
    private var dismissListener: CheckedChangeListener? = null

    // 创建文本选择的popupWindow对话框实例
    private var popupWindow: PopupWindow? = null

    // 对话框中的笔记按钮、复制按钮、搜索按钮、ColorPickerView 相关组件
    private var noteButton: TextView? = null
    private var copyButton: TextView? = null
    private var searchButton: TextView? = null
    private var colorPicker: ColorPickerRadioButton? = null
    private var noteMessage: NoteMessage? = null
    /**
     * Cached across show calls until onDismiss clears it; the note type picks a layout only while
     * this is null.
     */
    private var menuView: View? = null

    /**
     * WRAP_CONTENT becomes UNSPECIFIED so the content measures to its natural size; any other
     * value, such as a width of 300, becomes an EXACTLY spec of 300.
     */
    private fun toMeasureSpec(size: Int): Int {
        val mode = if (size == ViewGroup.LayoutParams.WRAP_CONTENT) {
            View.MeasureSpec.UNSPECIFIED
        } else {
            View.MeasureSpec.EXACTLY
        }
        return View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(size), mode)
    }

    /** 显示选择菜单 */
    private fun showAt(gravity: View, offsetX: Float, offsetY: Float) {
        // 已显示时直接移动到新位置
        popupWindow?.let {
            // Passing -1 for width and height keeps the current size, so a menu that is already
            // open just moves instead of being shown and animated again.
            if (it.isShowing) {
                it.update(offsetX.toInt(), offsetY.toInt(), -1, -1)
                return
            }
        }
        dismissMenu() //先关闭后显示
        popupWindow?.apply {
            animationStyle = R.style.dim_anim
            showAtLocation(gravity, Gravity.NO_GRAVITY, offsetX.toInt(), offsetY.toInt())
        }
    }

    /**
     * 取消划线底部菜单显示
     */
    fun dismissMenu() {
        if (popupWindow != null && popupWindow!!.isShowing) {
            popupWindow!!.dismiss()
        }
    }

    /**
     * 初始化划线底部菜单
     */
    fun show(noteMessage: NoteMessage) {
        // Kept for the position maths and for every forwarded click; showAtAnchor, onClick and
        // onItemTouch all dereference it with !!.
        this.noteMessage = noteMessage
        // 初始化操作对话框
        when (noteMessage.type) {
            "create" -> if (menuView == null) {
                // A type other than create or update inflates nothing, which leaves any earlier
                // view, or null, in place.
                Logger.tag("调用测试").log("makeSelectionMenu: create")
                menuView = LayoutInflater.from(this.mContext)
                    .inflate(R.layout.pop_up_selection_menu_create, null)
            }

            "update" -> if (menuView == null) {
                Logger.tag("调用测试").log("makeSelectionMenu: update")
                menuView = LayoutInflater.from(this.mContext)
                    .inflate(R.layout.pop_up_selection_menu_update, null)
            }
        }
        if (popupWindow == null) {
            // Built once per showing cycle; the content is measured here without limits and
            // measured again in showAtAnchor before positioning.
            popupWindow = PopupWindow(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                contentView = menuView
                isFocusable = false
            }
            // 测量视图尺寸
            menuView?.measure(
                View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED
            )
        }

        popupWindow?.apply {
            // 设置背景和阴影
            setBackgroundDrawable(mContext.getDrawable(R.drawable.shape_selection_menu))
            // 设置触摸关闭行为
            isOutsideTouchable = true
            elevation = 6f
        }
        copyButton = menuView?.findViewById(R.id.tv_selection_menu_copy)
        searchButton = menuView?.findViewById(R.id.tv_selection_menu_search)
        noteButton = menuView?.findViewById(R.id.tv_selection_menu_note)
        colorPicker = menuView?.findViewById(R.id.cp_selection_menu)
        // The note's colour becomes a picker index by subtracting 1, so colour 3 selects index 2;
        // -1 leaves the picker's selection unchanged.
        if (noteMessage.bookNote.color != -1) {
            colorPicker?.setSelectedIndex(noteMessage.bookNote.color - 1)
        }
        // Overrides the true set just above, so only a non-update menu is outside-touchable.
        popupWindow?.isOutsideTouchable = noteMessage.type != "update"

        // 设置监听事件
        noteButton?.setOnClickListener(this)
        copyButton?.setOnClickListener(this)
        searchButton?.setOnClickListener(this)
        colorPicker?.setListener(this)
        popupWindow?.setOnDismissListener(this)
    }

    /**
     * 设置选择菜单事件监听器
     */
    fun setListeners(listener: NoteItemListener, dlgOnDismissListener: CheckedChangeListener) {
        this.actionListener = listener
        this.dismissListener = dlgOnDismissListener
    }

    /**
     * Does nothing until show has created the popup. The menu is centred horizontally in the web
     * view: a width of 1080 and a measured menu width of 600 give x = 240. Two candidate y values
     * are computed in pixels. The below position is the selection bottom plus the scaled scroll
     * offset plus half the margin. The above position is the selection top minus the menu height
     * and margin.
     */
    fun showAtAnchor(
        context: Context, root: View, wvViewWidth: Int, wvViewHeight: Int,
        wvScrollY: Int, wvScale: Float
    ) {
        popupWindow?.let {
            //测量弹窗宽高
            val contentView = it.contentView
            contentView.measure(toMeasureSpec(it.width), toMeasureSpec(it.height))
            val popupHeight = contentView.measuredHeight
            // 横向居中计算
            val x = (wvViewWidth - contentView.measuredWidth) / 2f
            // 纵向偏移量
            val dynamicOffset = wvScrollY * wvScale
            val margin = DensityUtils.dpToPx(context, 16f)

            //计算纵坐标位置
            LogUtils.log(
                "位置判断",
                DensityUtils.dpToPx(context, noteMessage!!.position.top.toFloat()).toString()
            )
            LogUtils.log("位置判断", contentView.measuredHeight.toString())
            LogUtils.log(
                "位置判断高度", "top= " + DensityUtils.dpToPx(
                    context,
                    noteMessage!!.position.top.toFloat()
                ) + ", bottom= " + DensityUtils.dpToPx(
                    context,
                    noteMessage!!.position.bottom.toFloat()
                ) + ", wvY=" + wvViewWidth
            )
            // 弹窗高度加边距
            val contentHeightWithMargin = popupHeight + margin
            // 计算下方显示时的Y坐标
            var y = DensityUtils.dpToPx(
                context,
                noteMessage!!.position.bottom.toFloat()
            ) + DensityUtils.dpToPx(
                context,
                dynamicOffset
            ) + margin / 2
            // 计算上方显示时的Y坐标
            var yTop = DensityUtils.dpToPx(
                context,
                noteMessage!!.position.top.toFloat()
            ) - contentHeightWithMargin
            // 判断显示位置
            if (DensityUtils.dpToPx(
                    context,
                    noteMessage!!.position.top.toFloat()
                ) <= (wvViewHeight / 2).toFloat()
            ) {
                // 顶部空间过小时自动切换到底部显示
                val bottomSpaceRatio = (wvViewHeight - DensityUtils.dpToPx(
                    context,
                    noteMessage!!.position.bottom.toFloat()
                )) / wvViewHeight.toFloat()
                LogUtils.log("bottom位置判断高度4", bottomSpaceRatio.toString())
                LogUtils.log(
                    "bottom位置判断高度4", (wvViewHeight - DensityUtils.dpToPx(
                        context,
                        noteMessage!!.position.bottom.toFloat()
                    )).toString()
                            + " ? " + contentHeightWithMargin
                )
                // Reached only when the selection's top lies in the upper half. Below is rejected
                // when under 30% of the height remains beneath the selection, or when that space
                // cannot hold the menu plus margin. Example: a height of 2000, a menu of 150 and a
                // margin of 48 give 198; a selection from 300 to 360 leaves 1640 below, a ratio of
                // 0.82, so the menu goes below.
                if (bottomSpaceRatio < 0.3 || wvViewHeight - DensityUtils.dpToPx(
                        context,
                        noteMessage!!.position.bottom.toFloat()
                    ) <= contentHeightWithMargin
                ) {
                    LogUtils.log("弹窗位置测试", "下方无空间")
                    if (DensityUtils.dpToPx(
                            context,
                            noteMessage!!.position.top.toFloat()
                        ) > contentHeightWithMargin
                    ) {
                        LogUtils.log("弹窗位置测试", "上方有空间, 上方显示: $yTop")
                        y = yTop.toFloat()
                    } else {
                        LogUtils.log("弹窗位置测试", "居中显示")
                        // Neither side fits, so the menu is placed so that its bottom plus the
                        // margin ends at the vertical middle.
                        y = (wvViewHeight / 2).toFloat() - contentHeightWithMargin
                    }
                } else {
                    LogUtils.log("弹窗位置测试", "下方显示: $y")
                }
                // For a selection in the lower half this branch is skipped and yTop keeps the
                // above position, e.g. a top of 1500 with 198 gives 1302. Only the below position
                // includes the scroll offset.
                yTop = y
            }
            showAt(root, x, yTop)
        }
    }

    /**
     * 清除事件监听器引用
     */
    fun clearListeners() {
        // Once cleared, dismissal no longer notifies anyone and clicks are not forwarded.
        actionListener = null
        dismissListener = null
    }

    override fun onClick(v: View) {
        this.actionListener?.onNoteItemClick(v, -1, noteMessage!!)
    }

    override fun onDismiss() {
        if (dismissListener != null) {
            dismissListener!!.onCheckedChanged(true, 6)
        }
        // Dropping both references makes the next show inflate and build everything afresh, so it
        // can switch between the create and update layouts.
        menuView = null
        popupWindow = null
    }

    override fun onItemTouch(view: View, event: Int) {
        // Registered as the colour picker's listener, so the picker's event value is forwarded
        // unchanged with the current note, unlike button clicks, which send -1.
        actionListener?.onNoteItemClick(view, event, noteMessage!!)
    }
}
