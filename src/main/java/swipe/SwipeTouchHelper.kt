package swipe

import androidx.recyclerview.widget.ItemTouchHelper

class SwipeTouchHelper(private val callback: SwipeCallback): ItemTouchHelper (callback) {

    /**
     * This only flips the callback's flag. The callback reads that flag when deciding whether
     * a long press starts a drag.
     */
    public fun setSwipeEnabled(enabled: Boolean) {
        callback.setSwipeEnabled(enabled)
    }

}
