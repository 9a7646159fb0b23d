/*
 * Shows a list of categories followed by one extra action row, and passes each tap to an
 * OnCategoryClickListener along with the row's position. The adapter keeps the caller's list by
 * reference, so the caller changes that list first and then calls insertCategory, removeCategory
 * or refreshCategory to rebind. setEditMode switches every category row between a normal layout
 * and an edit layout with a sort icon, and hides the action row while editing.
 */
package app.category

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.beldedex.neatreader.r2.main.R
import com.beldedex.neatreader.model.CategoryNode
import com.beldedex.neatreader.utils.BookUtils
import com.beldedex.neatreader.r2.view.TextViewDrawable
import compat.ContextColors
import app.databinding.ListItemCategoryManageBinding
import app.reader.util.ClickGuard

class CategoryAdapter(
    private val context: Context,
    private val categories: List<CategoryNode>,
    private val listener: OnCategoryClickListener,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var editMode: Boolean = false
    /**
     * Only stored and returned by getSortable; binding never reads it.
     */
    private var sortable: Boolean = false

    inner class CategoryViewHolder(
        binding: ListItemCategoryManageBinding,
    ) : RecyclerView.ViewHolder(binding.root), View.OnClickListener {
        val editButton: ImageButton = binding.ibtnCategoryActionEdit
        val deleteButton: ImageButton = binding.ibtnCategoryActionDel
        val titleView: TextViewDrawable = binding.tvCategoryTitle

        init {
            titleView.setOnClickListener(this)
            deleteButton.setOnClickListener(this)
            editButton.setOnClickListener(this)
        }

        /**
         * Each call sets both the background and the title color, so the same holder can be
         * switched either way.
         */
        fun setHighlighted(on: Boolean) {
            if (on) {
                itemView.setBackgroundResource(R.drawable.shape_shadow)
                titleView.setTextColor(
                    ContextColors.getColor(context, com.beldedex.neatreader.r2.nrshared.R.color.blue_theme)
                )
            } else {
                itemView.setBackgroundResource(com.beldedex.neatreader.r2.nrshared.R.color.white)
                titleView.setTextColor(
                    ContextColors.getColor(context, com.beldedex.neatreader.r2.nrshared.R.color.gray22)
                )
            }
        }

        override fun onClick(v: View) {
            if (ClickGuard.isNotDoubleClick()) {
                // The holder's current position: a drag moves rows (notifyItemMoved) without
                // rebinding them, so the tag from the latest bind can be stale.
                val position = bindingAdapterPosition
                // A click on a TextView is passed on only from the last row, the action row.
                // Clicks on any other view, such as the two ImageButtons, are passed on only from
                // category rows. With three categories itemCount is 4, so a TextView tap counts
                // only at position 3 and a button tap only at positions 0 to 2.
                if (v is TextView) {
                    if (position == itemCount - 1) {
                        listener.onCategoryClick(v, position)
                    }
                } else {
                    if (position != itemCount - 1) {
                        listener.onCategoryClick(v, position)
                    }
                }
            }
        }
    }

    interface OnCategoryClickListener {
        fun onCategoryClick(v: View, position: Int)
    }

    /**
     * One row per category plus the trailing action row, so an empty list still yields one row.
     */
    override fun getItemCount(): Int = categories.size + 1

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is CategoryViewHolder) {
            if (position != itemCount - 1) {
                holder.itemView.visibility = View.VISIBLE
                val category = categories[position]
                holder.titleView.text = category.name
                // The delete button shows a drawable chosen from the category's color, and it
                // responds only in edit mode.
                val drawableId = BookUtils.categoryDrawable(category.color)
                holder.deleteButton.setImageResource(drawableId)
                holder.deleteButton.isEnabled = editMode
                // Outside edit mode the edit button shows and the title has no drawables. In edit
                // mode the edit button is removed and a sort icon sits at the title's end.
                if (!editMode) {
                    holder.editButton.visibility = View.VISIBLE
                    holder.titleView.clearDrawables()
                } else {
                    holder.editButton.visibility = View.GONE
                    holder.titleView.setEndDrawable(
                        ContextColors.getDrawable(context, R.drawable.ic_category_sort)!!
                    )
                }
            } else {
                // The action row appears as an add entry outside edit mode and is collapsed with
                // GONE while editing.
                if (!editMode) {
                    holder.itemView.visibility = View.VISIBLE
                    holder.titleView.setText(com.beldedex.neatreader.r2.nrshared.R.string.category_action_title)
                    holder.deleteButton.setImageResource(R.drawable.ic_category_add)
                    holder.editButton.visibility = View.GONE
                    holder.titleView.clearDrawables()
                }else{
                    holder.itemView.visibility = View.GONE
                }
            }
            holder.itemView.tag = position
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder {
        val binding =
            ListItemCategoryManageBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return CategoryViewHolder(binding)
    }

    fun getSortable(): Boolean = sortable

    /**
     * Call this after the caller has inserted into the list. Rebinding from position to the end
     * refreshes every shifted row, the action row included.
     */
    fun insertCategory(position: Int) {
        notifyItemInserted(position)
        notifyItemRangeChanged(position, itemCount - position)
    }

    fun refreshCategory(position: Int) {
        // The payload has no effect here, because only the two-argument onBindViewHolder is
        // overridden, so the row is fully rebound.
        notifyItemChanged(position, 0)
    }

    fun removeCategory(position: Int) {
        notifyItemRemoved(position)
        notifyItemRangeChanged(position, itemCount - position)
    }

    fun setEditMode(editMode: Boolean) {
        this.editMode = editMode
        // Every row is refreshed, since each row's buttons and drawables depend on the mode.
        notifyDataSetChanged()
    }

    fun setSortable(sortable: Boolean) {
        this.sortable = sortable
    }
}
