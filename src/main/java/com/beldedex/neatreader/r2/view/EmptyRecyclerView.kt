/*
 * A RecyclerView that switches between itself and an external empty view based on the adapter's
 * item count. It moves its data observer from the old adapter to the new one on each setAdapter
 * call. The state is recomputed on setAdapter, on setmEmptyView, and when the adapter reports
 * onChanged. Range notifications are not overridden, so they do not update the state.
 */
package com.beldedex.neatreader.r2.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class EmptyRecyclerView : RecyclerView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    private var emptyView: View? = null
    /**
     * When true, the list stays visible and the empty view stays hidden whatever the item count
     * is.
     */
    private var forceShowEmpty = false

    internal var observer: RecyclerView.AdapterDataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            super.onChanged()
            updateEmptyState()
        }
    }

    fun setmEmptyView(mEmptyView: View) {
        this.emptyView = mEmptyView
        updateEmptyState()
    }

    fun setmEmptyView(mEmptyView: View, mForceShowEmpty: Boolean) {
        this.emptyView = mEmptyView
        this.forceShowEmpty = mForceShowEmpty
        updateEmptyState()
    }

    /**
     * Does nothing until both the empty view and the adapter are set. Examples: with 0 items and
     * no forcing, the empty view is shown and the list hidden. With 3 items, or with
     * forceShowEmpty set, the list is shown and the empty view is gone.
     */
    private fun updateEmptyState() {
        if (emptyView == null || adapter == null) {
            return
        }
        emptyView!!.visibility = if (adapter!!.itemCount <= 0 && !forceShowEmpty) View.VISIBLE else View.GONE
        visibility = if (adapter!!.itemCount > 0 || forceShowEmpty) View.VISIBLE else View.GONE
    }


    override fun setAdapter(adter: RecyclerView.Adapter<*>?) {
        val old = getAdapter()
        // The observer is unregistered from the previous adapter before the swap, so that
        // adapter's later changes no longer update this view.
        old?.unregisterAdapterDataObserver(observer)
        super.setAdapter(adter)
        adter?.registerAdapterDataObserver(observer)
        updateEmptyState()
    }
}
