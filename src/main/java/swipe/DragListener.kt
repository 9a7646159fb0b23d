package swipe

/** Drag-sorting events from SwipeCallback, in adapter positions. */
interface DragListener {
    fun onDragStart(currentPosition: Int)

    /** True when the item was moved from fromPos to toPos. */
    fun onMove(fromPos: Int, toPos: Int): Boolean

    /** Called when a drag or swipe is over. */
    fun onDragEnd()

    /** Swiping is off in the app (SwipeTouchHelper.setSwipeEnabled); a swipe is ignored unless overridden. */
    fun onItemSwiped(position: Int) {}
}
