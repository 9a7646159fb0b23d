/*
 * Spaces the cells of a grid-style RecyclerView and paints colored bars between them.
 * getItemOffsets works out each cell's column and whether it is in the first or last row, using
 * getSpanCount and the two row checks. It turns that into left, right, top and bottom offsets.
 * drawGridDividers, run from i, fills a bar of width spacing below and to the right of every
 * attached child with dividerPaint. With includeEdge the item at position 0 is left out, and the
 * rest are counted as if they started at 0.
 */
package decoration

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.beldedex.neatreader.utils.LogUtils
import logging.Logger

/**
 * GridLayoutManager的分割线
 */
class GridItemDecoration(private val spacing: Int,
                         private val includeEdge: Boolean,
                         color: Int
) : RecyclerView.ItemDecoration() {

    private var dividerPaint: Paint

    companion object {
        // 非最后一行底部额外增加的偏移
        private const val BOTTOM_OFFSET = 15
    }

    init {
        dividerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = color
            style = Paint.Style.FILL
        }
    }

    /**
     * 画横线和竖线
     */
    private fun drawGridDividers(canvas: Canvas, parent: RecyclerView) {
        for (index in 0 until parent.childCount) {
            val child = parent.getChildAt(index)
            val params = child.layoutParams as RecyclerView.LayoutParams

            val left = child.left
            val right = child.right
            // The horizontal bar starts just below the child's bottom margin and spans only the
            // child's own width.
            val top = child.bottom + params.bottomMargin
            val bottom = top + spacing

            canvas.drawRect(left.toFloat(), top.toFloat(),
                                    right.toFloat(), bottom.toFloat(), dividerPaint)

            val lineTop = child.top
            // The vertical bar runs from the child's top to spacing past its bottom, so it also
            // fills the corner where the two bars meet.
            val lineBottom = child.bottom + spacing
            val lineLeft = child.right + params.rightMargin
            // 竖线宽度
            val lineRight = lineLeft + spacing
            canvas.drawRect(lineLeft.toFloat(), lineTop.toFloat(),
                                    lineRight.toFloat(), lineBottom.toFloat(), dividerPaint)
        }
    }


    /**
     * 获取列数
     */
    private fun getSpanCount(parent: RecyclerView): Int {
        val layoutManager = parent.layoutManager
        // Stays -1 for any layout manager that is neither GridLayoutManager nor
        // StaggeredGridLayoutManager.
        var spanCount = -1
        when (layoutManager) {
            is GridLayoutManager -> {
                spanCount = layoutManager.Z2()
            }
            is StaggeredGridLayoutManager -> {
                spanCount = layoutManager.w2()
            }
        }
        return spanCount
    }

    /**
     * 判断是不是第一行
     */
    private fun isFirstRow(parent: RecyclerView, pos: Int, spanCount: Int, childCount: Int): Boolean {
        val layoutManager = parent.layoutManager
        if (layoutManager is GridLayoutManager) {

            // Same as pos < spanCount for a non-negative pos: with 3 columns, positions 0 to 2
            // form the first row.
            return pos / spanCount + 1 == 1
        } else if (layoutManager is StaggeredGridLayoutManager) {
            val orientation = layoutManager.v2()
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                return pos < spanCount
            } else {
                return pos % spanCount == 0
            }
        }
        return false
    }

    /**
     * 判断是不是最后一行
     */
    private fun isLastRow(parent: RecyclerView, pos: Int, spanCount: Int, childCount: Int): Boolean {
        val layoutManager = parent.layoutManager
        if (layoutManager is GridLayoutManager) {
            // The row count is total divided by spanCount, rounded up. With 7 items and 3 columns
            // that gives 3 rows; position 6 is in row 3 and is last, while position 5 is in row 2
            // and is not.
            val reminder = childCount % spanCount
            val currentRow = childCount / spanCount +
                    if (reminder == 0) {
                        0
                    } else {
                        1
                    }
            val currentRow1 = pos / spanCount + 1
            Logger.d("adpater行数测试, isLastRow: $currentRow last: ${currentRow == currentRow1}")
            return currentRow == currentRow1
        } else if (layoutManager is StaggeredGridLayoutManager) {
            val orientation = layoutManager.v2()
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                // Counts back by the size of the final row. With 7 items and 3 columns the final
                // row holds 1, so only position 6 qualifies; with 6 items the last 3 do.
                return pos >= childCount - if (childCount % spanCount == 0) spanCount else childCount % spanCount
            } else {
                // When the v2 value is not VERTICAL, positions spanCount-1, 2*spanCount-1 and so
                // on count as last.
                return (pos + 1) % spanCount == 0
            }
        }
        return false
    }

    override fun getItemOffsets(
        outRect: Rect, view: View, parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        val params = view.layoutParams as RecyclerView.LayoutParams
        var position = params.a()
        val spanCount = getSpanCount(parent)
        val childCount = parent.adapter!!.e()
        var total = childCount

        // Returning early keeps the rect left by the base call. Example: position 4 of 10 items is
        // then handled as position 3 of 9.
        if (includeEdge) {
            // 第一项不设置偏移，其余位置和数量都减去第一项
            if (position == 0) return
            position--
            total--
        }

        val isLastRow = isLastRow(parent, position, spanCount, total)
        val isFirstRow = isFirstRow(parent, position, spanCount, total)

        LogUtils.log("测试分割线判断", "${position+1}" + " isFirstRow=" + " $isFirstRow" +
                            " isLastRow= $isLastRow childCount=" +
                           " $total spanCount= $spanCount")

        val column = position % spanCount // item col index,从0开始


        // 竖线宽度
        val left = column * (spacing - spacing * (spanCount - 1) / spanCount)
        val right = spacing * (spanCount - 1) / spanCount - left
        // 横线高度
        val bottom = if (isLastRow) {
            // The last row gets a fixed 100 below it; other rows get spacing plus BOTTOM_OFFSET,
            // which is 45 for spacing 30.
            100
        } else {
            spacing + BOTTOM_OFFSET
        }
        val top = if (isFirstRow) {
            // For spacing 30 and 3 columns this is the same 20 as the horizontal share, plus 50,
            // giving 70.
            spacing * (spanCount - 1) / spanCount + 50
        } else 0

        outRect.set(left, top, right, bottom)
    }

    override fun i(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.i(canvas, parent, state)
        drawGridDividers(canvas, parent)
    }
}
