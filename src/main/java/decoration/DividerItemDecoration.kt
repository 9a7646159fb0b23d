/*
 * Decorates a RecyclerView list with a divider drawable after each item, taken from the theme's
 * listDivider attribute or from setDrawable. getItemOffsets reserves the divider's intrinsic
 * height below each item of a vertical list, or its intrinsic width to the right of each item
 * otherwise. onDraw paints the divider into that same strip. Both steps skip the last adapter item
 * unless showLastDivider is set, and both do nothing while no drawable is present.
 */
package decoration

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

/**
 * 分割线
 */
class DividerItemDecoration(context: Context,
                            orientation: Int, private val showLastDivider: Boolean) :
        RecyclerView.ItemDecoration() {

    /**
     * Scratch rectangle reused for every child on every draw; getDecoratedBoundsWithMargins
     * overwrites it each time, so nothing is allocated while drawing.
     */
    private val bounds = Rect()

    // 分割线Drawable
    private var divider : Drawable?

    // 方向
    private var orientation = 0


    /**
     * The theme may lack listDivider, which leaves divider null; offsets and drawing then stay off
     * until setDrawable is called. setOrientation throws IllegalArgumentException for anything but
     * LinearLayout.HORIZONTAL or VERTICAL, so construction fails on any other value.
     */
    init {
        val a = context.obtainStyledAttributes(ATTRS)
        divider = a.getDrawable(0)
        a.recycle()
        setOrientation(orientation)
    }

    /**
     * 绘制垂直方向的分割线
     */
    private fun drawVertical(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // The clip set below must not outlast this method, so it sits between save and restore.
        c.save()
        val top: Int
        val bottom: Int
        // With clipToPadding the divider spans only the padded height and the canvas is clipped to
        // the padded box; without it the divider runs the full height of the list.
        if (parent.clipToPadding) {
            top = parent.paddingTop
            bottom = parent.height - parent.paddingBottom
            c.clipRect(parent.paddingLeft, top, parent.width - parent.paddingRight,
                               bottom)
        } else {
            top = 0
            bottom = parent.height
        }

        val childCount = parent.childCount
        // Uses the adapter-wide item count, not the attached child count, so only the real last
        // item is skipped, not whichever child happens to be last on screen.
        val lastItem = state.itemCount - 1

        // 判断最后一项
        for (i in 0 until childCount) {

            val child = parent.getChildAt(i)
            val adapterPosition = parent.getChildAdapterPosition(child)
            // With 5 items lastItem is 4, so positions 0 to 3 get a divider and position 4 gets
            // one only with showLastDivider; a child with no adapter position (-1) still gets one.
            if (showLastDivider || adapterPosition < lastItem) {
                // 获取子项带装饰的边界，存放在bounds里
                val layoutManager = parent.layoutManager
                layoutManager!!.getDecoratedBoundsWithMargins(child, bounds)
                // 画竖向 Divider
                val dividerRight = bounds.right + Math.round(child.translationX)
                // The divider fills the rightmost intrinsicWidth pixels of the decorated bounds,
                // the strip getItemOffsets reserved, shifted by translationX so it follows a child
                // while it is animated.
                val dividerLeft = dividerRight - divider!!.intrinsicWidth
                divider!!.setBounds(dividerLeft, top, dividerRight, bottom)
                divider!!.draw(c)
            }
        }

        c.restore()
    }

    /**
     * 绘制水平方向的分割线
     */
    private fun drawHorizontal(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        c.save()
        val left: Int
        val right: Int
        if (parent.clipToPadding) {
            left = parent.paddingLeft
            right = parent.width - parent.paddingRight
            c.clipRect(left, parent.paddingTop, right, parent.height - parent.paddingBottom)
        } else {
            left = 0
            right = parent.width
        }
        val childCount = parent.childCount
        val lastItem = state.itemCount - 1
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            val adapterPosition = parent.getChildAdapterPosition(child)
            if (showLastDivider || adapterPosition < lastItem) {
                // 获取子项带装饰的边界，存放在bounds里
                parent.getDecoratedBoundsWithMargins(child, bounds)
                // 画横向 Divider
                val bottom = bounds.bottom + Math.round(child.translationY)
                // The divider fills the bottom intrinsicHeight pixels of the decorated bounds, the
                // strip reserved in getItemOffsets, shifted by translationY so it moves with an
                // animating child.
                val top = bottom - divider!!.intrinsicHeight
                divider!!.setBounds(left, top, right, bottom)
                divider!!.draw(c)
            }
        }
        c.restore()
    }

    /**
     * Set the orientation of this DividerItemDecoration.
     *
     * @param orientation [.HORIZONTAL] or [.VERTICAL]
     */
    private fun setOrientation(orientation: Int) {
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw IllegalArgumentException("Invalid orientation. It should be either HORIZONTAL or VERTICAL")
        }
        this.orientation = orientation
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView,
                                state: RecyclerView.State) {
        // With no drawable, the offsets are zero to match the drawing that onDraw skips.
        if (divider == null) {
            outRect.set(0, 0, 0, 0)
            return
        }
        // Despite its name this holds the last adapter index. With 5 items it is 4, so positions 4
        // and up get a zero rect unless showLastDivider is set. With no items it is -1, so every
        // position gets zero.
        val childCount = state.itemCount - 1
        val adapterPosition = parent.getChildAdapterPosition(view)
        if (orientation == VERTICAL) {
            if (!showLastDivider && adapterPosition >= childCount) {
                outRect.set(0, 0, 0, 0)
            } else {
                outRect.set(0, 0, 0, divider!!.intrinsicHeight)
            }
        } else {
            if (!showLastDivider && adapterPosition >= childCount) {
                outRect.set(0, 0, 0, 0)
            } else {
                outRect.set(0, 0, divider!!.intrinsicWidth, 0)
            }
        }
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // drawVertical dereferences the layout manager with !!, so a missing one must stop drawing
        // here.
        if (parent.layoutManager == null || divider == null) {
            return
        }
        // A vertical list stacks rows, so its dividers are horizontal lines; that is why VERTICAL
        // draws with drawHorizontal.
        if (orientation == VERTICAL) {
            drawHorizontal(canvas, parent, state)
        } else {
            drawVertical(canvas, parent, state)
        }
    }

    /**
     * Only assigns the field; the new offsets take effect when RecyclerView next lays out its
     * items.
     */
    fun setDrawable(drawable: Drawable) {
        divider = drawable
    }

    companion object {
        private const val TAG = "DividerItem"
        private val ATTRS = intArrayOf(android.R.attr.listDivider)

        private const val HORIZONTAL = LinearLayout.HORIZONTAL
        private const val VERTICAL = LinearLayout.VERTICAL
    }
}
