/*
 * Rows get the shared click and long-click listeners when they attach to the window, or at once if
 * they are already on screen when a callback is set. Each listener looks up the row's adapter
 * position at tap time and passes it to the stored callback. A callback set later replaces the
 * earlier one, and because rows hold the listener objects, not the callbacks, the change takes
 * effect without rebinding any row.
 */
package com.beldedex.neatreader.utils

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.beldedex.neatreader.r2.main.R

/**
 * Item click and long-click listeners for a RecyclerView's rows. One instance per list, kept in
 * the list's tag R.id.item_click_support, so attach() called twice returns the same instance.
 */
class RecyclerViewEvents private constructor(private val recyclerView: RecyclerView) {

    private var onItemClick: ((RecyclerView, Int, View) -> Unit)? = null
    private var onItemLongClick: ((RecyclerView, Int, View) -> Boolean)? = null

    private val clickListener = View.OnClickListener { v ->
        val position = recyclerView.getChildViewHolder(v).bindingAdapterPosition
        // Taps on a row whose adapter position is unknown, such as one being removed, are dropped.
        if (position != RecyclerView.NO_POSITION) onItemClick?.invoke(recyclerView, position, v)
    }

    private val longClickListener = View.OnLongClickListener { v ->
        val position = recyclerView.getChildViewHolder(v).bindingAdapterPosition
        // Gives false, so the long press is not consumed, when the row has no position, no
        // callback is set, or the callback returns false.
        position != RecyclerView.NO_POSITION && onItemLongClick?.invoke(recyclerView, position, v) == true
    }

    private val attachListener = object : RecyclerView.OnChildAttachStateChangeListener {
        override fun onChildViewAttachedToWindow(view: View) {
            // Listeners are only ever set here, never cleared on detach, so a recycled row keeps
            // them; while a callback is null its listener is simply not attached.
            if (onItemClick != null) view.setOnClickListener(clickListener)
            if (onItemLongClick != null) view.setOnLongClickListener(longClickListener)
        }

        override fun onChildViewDetachedFromWindow(view: View) {}
    }

    init {
        recyclerView.setTag(R.id.item_click_support, this)
        recyclerView.addOnChildAttachStateChangeListener(attachListener)
    }

    fun setOnItemClickListener(listener: (recyclerView: RecyclerView, position: Int, view: View) -> Unit): RecyclerViewEvents {
        onItemClick = listener
        bindAttachedRows()
        return this
    }

    fun setOnItemLongClickListener(listener: (recyclerView: RecyclerView, position: Int, view: View) -> Boolean): RecyclerViewEvents {
        onItemLongClick = listener
        bindAttachedRows()
        return this
    }

    // Rows already on screen get the listeners too.
    private fun bindAttachedRows() {
        for (i in 0 until recyclerView.childCount) {
            attachListener.onChildViewAttachedToWindow(recyclerView.getChildAt(i))
        }
    }

    companion object {
        fun attach(recyclerView: RecyclerView): RecyclerViewEvents =
            recyclerView.getTag(R.id.item_click_support) as? RecyclerViewEvents ?: RecyclerViewEvents(recyclerView)
    }
}
