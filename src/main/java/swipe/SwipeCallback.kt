/*
 * An ItemTouchHelper callback that forwards moves, swipes and the end of each gesture to an
 * optional DragListener, and highlights a CategoryViewHolder while it is picked up.
 * getMovementFlags takes the allowed directions from the layout manager. isLongPressDragEnabled
 * and isItemViewSwipeEnabled decide whether a drag or a swipe may start at all. swipeEnabled keeps
 * its initial false, since no method assigns it.
 */
package swipe

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.category.CategoryAdapter

class SwipeCallback (private val context: Context,
                     private val listener: DragListener?) : ItemTouchHelper.Callback() {

    private var swipeEnabled = false

    private var longPressDragEnabled = false

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {

        // Any non-idle action state, swipe as well as drag, marks a CategoryViewHolder as
        // dragging. clearView clears the mark again.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder is CategoryAdapter.CategoryViewHolder) {
                viewHolder.setHighlighted(true)
            }
        }
        super.onSelectedChanged(viewHolder, actionState)

    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // bindingAdapterPosition is RecyclerView.NO_POSITION (-1) for an item no longer in the
        // adapter, and the listener receives that value as is.
        listener?.onItemSwiped(viewHolder.bindingAdapterPosition)
    }


    /** Edit mode sorts rows by a long-press drag (the rows show the sort handle); rows are never swiped away. */
    fun setSwipeEnabled(enabled: Boolean) {
        this.longPressDragEnabled = enabled
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {

        super.clearView(recyclerView, viewHolder)
        if (viewHolder is CategoryAdapter.CategoryViewHolder) {
            viewHolder.setHighlighted(false)
        }
        // onDragEnd fires every time clearView runs, whatever action has just ended.
        listener?.onDragEnd()

    }


    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        val layoutManager = recyclerView.layoutManager
        // A grid may be dragged in all four directions and gets no swipe flags.
        if (layoutManager is GridLayoutManager) {
            var dragFlags = ItemTouchHelper.LEFT or ItemTouchHelper.UP or
                    ItemTouchHelper.RIGHT or ItemTouchHelper.DOWN
            return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, 0)
        } else if (layoutManager is LinearLayoutManager) {
            val orientation = layoutManager.orientation

            var dragFlags = 0
            var swipeFlags = 0
            // A vertical list drags along its axis and swipes across it, and a horizontal list
            // does the reverse; any other orientation leaves both flags at 0.
            when (orientation) {
                LinearLayoutManager.VERTICAL -> {
                    dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN
                    swipeFlags = ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
                }
                LinearLayoutManager.HORIZONTAL -> {
                    dragFlags = ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
                    swipeFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN
                }
            }
            return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags)
        }
        // Any other layout manager allows no movement at all.
        return 0
    }

    override fun isLongPressDragEnabled(): Boolean {
        return longPressDragEnabled
    }

    override fun isItemViewSwipeEnabled(): Boolean {
        return swipeEnabled
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        listener?.onMove(viewHolder.bindingAdapterPosition,target.bindingAdapterPosition)
        // Returning false tells ItemTouchHelper the item was not moved, so it skips onMoved; the
        // listener gets both positions and reorders the data itself.
        return false
    }
}
