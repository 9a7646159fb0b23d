package decoration

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import compat.ContextColors

/**
 * Paints a divider drawable after the attached children of a linear RecyclerView, and reserves the
 * drawable's intrinsic size after every item: below it in a vertical list, to the right otherwise.
 * The drawable comes from ContextColors using dividerColor, and the !! makes construction fail
 * when that returns null. In a vertical list, a positive dividerSize first fills the row-wide
 * strip with white. It then insets the drawable by dividerSize from the start, the end or both, as
 * insetType picks.
 */
class LinearItemDecoration(context: Context,
                     orientation: Int,
                     dividerColor: Int,
                     private val dividerSize: Int,
                     private val insetType: Int)
    : RecyclerView.ItemDecoration() {

    // 分割线的大小和颜色
    private val divider: Drawable

    // 分割线方向
    private var orientation = 0

    /**
     * White fill that shows behind the inset part of a divider.
     */
    private val paint:Paint = Paint().apply {
        color = Color.WHITE
        style = Paint.Style.FILL
        isAntiAlias = true
    }

    init {
        // 拿到即将绘制的Drawable
        divider = ContextColors.getDrawable(context, dividerColor)!!
        setOrientation(orientation)
    }

    /**
     * 画竖向 Divider
     */
    private fun drawVertical(canvas: Canvas, parent: RecyclerView) {
        val top = parent.paddingTop
        val bottom = parent.height - parent.paddingBottom
        // The loop stops one short of the attached child count, so the last child in layout order
        // gets no divider even though getItemOffsets reserved space after it.
        val childCount = parent.childCount - 1
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            val params = child.layoutParams as RecyclerView.LayoutParams
            // The vertical divider starts past the child's right margin and spans the padded
            // height of the list.
            val left = child.right + params.rightMargin
            val right = left + divider.intrinsicWidth
            divider.setBounds(left, top, right, bottom)
            divider.draw(canvas)
        }
    }

    /**
     * 画横向 Divider
     */
    private fun drawHorizontal(canvas: Canvas, parent: RecyclerView) {
        val left = parent.paddingLeft
        val right = parent.width - parent.paddingRight
        val childCount = parent.childCount - 1
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            val params = child.layoutParams as RecyclerView.LayoutParams
            // The strip starts at the child's bottom margin and is as tall as the drawable,
            // matching the bottom offset from getItemOffsets; child translation is not applied.
            val top = child.bottom + params.bottomMargin
            val bottom = top + divider.intrinsicHeight

            if (dividerSize > 0) {
                canvas.drawRect(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat(), paint)
                when (insetType) {
                    DIVIDER_INSET_START -> {
                        // Example: width 1080, no padding and dividerSize 48 give a divider from
                        // 48 to 1080, with the white strip showing in the first 48 pixels.
                        divider.setBounds(left + dividerSize, top, right, bottom)
                    }
                    DIVIDER_INSET_END -> {
                        divider.setBounds(left, top, right - dividerSize, bottom)
                    }
                    DIVIDER_INSET_BOTH -> {
                        divider.setBounds(left + dividerSize, top, right - dividerSize, bottom)
                    }
                    else -> {
                    }
                }
            } else {
                divider.setBounds(left, top, right, bottom)
            }
            divider.draw(canvas)
        }
    }

    /**
     * Set the orientation of this DividerItemDecoration.
     *
     * @param orientation [.HORIZONTAL_LIST] or [.VERTICAL_LIST]
     */
    private fun setOrientation(orientation: Int) {
        // Unknown values fall back to VERTICAL_LIST instead of failing, so every value other than
        // HORIZONTAL_LIST gives a vertical list.
        this.orientation = when (orientation) {
            HORIZONTAL_LIST, VERTICAL_LIST -> orientation
            else -> VERTICAL_LIST
        }
    }

    override fun getItemOffsets(outRect: Rect,
                                view: View,
                                parent: RecyclerView,
                                state: RecyclerView.State) {
        // Every item, the last one included, gets this offset.
        if (orientation == VERTICAL_LIST) {
            outRect.set(0, 0, 0, divider.intrinsicHeight)
        } else {
            outRect.set(0, 0, divider.intrinsicWidth, 0)
        }
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView) {
        // A vertical list stacks rows, so it needs horizontal lines between them.
        if (orientation == VERTICAL_LIST) {
            drawHorizontal(canvas, parent)
        } else {
            drawVertical(canvas, parent)
        }
    }

    companion object {
        const val VERTICAL_LIST = LinearLayout.VERTICAL

        private const val HORIZONTAL_LIST = LinearLayout.HORIZONTAL

        private const val DIVIDER_INSET_START = 0 // 仅左边缩进一个dividerSize
        private const val DIVIDER_INSET_END = 1 // 仅右边缩进一个dividerSize
        private const val DIVIDER_INSET_BOTH = 2 // divider两端向内各缩进一个dividerSize
    }

}
