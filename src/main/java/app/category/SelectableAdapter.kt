/*
 * Base RecyclerView adapter that keeps select-mode state and a set of selected adapter positions
 * for subclasses. Subclasses supply the item count and view holders, and they override
 * onBindViewHolder to draw the selection, because the default binding here does nothing.
 */
package app.category

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.beldedex.neatreader.utils.LogUtils

abstract class SelectableAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var selectMode = false

    private var multiSelect = false

    private var invertSelection = false

    protected val selectedPositions: MutableSet<Int> = mutableSetOf()

    /**
     * Returns a snapshot copy, so later toggles do not change it.
     */
    fun getSelectedPositionList(): List<Int> {
        return selectedPositions.toList()
    }

    protected val selectedCount: Int get() = selectedPositions.size

    /**
     * Entering select mode records the starting position and the multi-select flag. Leaving it
     * changes only the mode and keeps the existing selection.
     */
    protected fun setSelectMode(position: Int?, multiSelect: Boolean, selectMode: Boolean) {
        this.selectMode = selectMode
        if (selectMode) {
            position?.let { selectedPositions.add(it) }
            this.multiSelect = multiSelect
        }
    }

    protected fun isSelected(position: Int): Boolean = position in selectedPositions

    protected val isInvertSelection: Boolean get() = invertSelection

    protected val isSelectMode: Boolean get() = selectMode

    /**
     * 选择条目
     */
    protected fun toggleSelection(position: Int) {
        if (multiSelect) {
            if (selectedPositions.contains(position)) {
                LogUtils.log("多选选中测试", "remove $position")
                selectedPositions.remove(position)
            } else {
                LogUtils.log("多选选中测试", "add $position")
                selectedPositions.add(position)
            }
        } else {
            selectedPositions.clear()
            selectedPositions.add(position)
            notifyDataSetChanged()
        }
    }

    /**
     * Clears the selection only when select mode is being turned on.
     */
    protected fun resetSelection(selectMode: Boolean, multiSelect: Boolean) {
        this.selectMode = selectMode
        this.multiSelect = multiSelect
        if (selectMode) {
            selectedPositions.clear()
        }
    }

    /**
     * Only flips the flag, and no positions change.
     */
    protected fun toggleInvertSelection() {
        invertSelection = !invertSelection
    }

    abstract fun getDataCount(): Int

    abstract fun createItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder

    // Common implementations delegating to subtypes
    override fun getItemCount(): Int = getDataCount()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Default implementation does nothing
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemViewHolder(parent, viewType)
    }

}
