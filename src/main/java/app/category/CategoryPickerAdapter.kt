/*
 * Lists the categories a user can pick from. A fixed all-books row comes first, then a fixed
 * uncategorized row, then one row per category, and the row matching selectedIndex gets a
 * checkmark. A tap reports the position stored in the item view's tag, so the listener receives
 * positions offset by the two fixed rows.
 */
package app.category

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.beldedex.neatreader.r2.main.R
import com.beldedex.neatreader.model.CategoryNode
import com.beldedex.neatreader.utils.tintDrawableByCategory
import com.beldedex.neatreader.r2.view.TextViewDrawable
import compat.ContextColors
import app.databinding.ListItemSelectCategoryBinding

/**
 * 选择分组的 RecyclerView 适配器
 */
class CategoryPickerAdapter(
    private val context: Context,
    private val categories: List<CategoryNode>,
    private val selectedIndex: Int,
    private val listener: OnCategorySelectListener,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface OnCategorySelectListener {
        fun onCategorySelected(position: Int)
    }

    inner class AddCategoryViewHolder(
        binding: ListItemSelectCategoryBinding,
    ) : RecyclerView.ViewHolder(binding.root), View.OnClickListener {

        val titleView: TextViewDrawable = binding.addCategoryView

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            // The tag holds the position from the last bind: 0 and 1 for the fixed rows, and the
            // category index plus 2 for the rest.
            val position = v.tag as Int
            listener.onCategorySelected(position)
        }
    }

    /**
     * Two fixed rows come before the categories; for example, 3 categories give 5 rows.
     */
    override fun getItemCount(): Int = categories.size + 2

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is AddCategoryViewHolder) {
            val leftResId: Drawable
            when (position) {
                0 -> {
                    holder.titleView.setText(com.beldedex.neatreader.r2.nrshared.R.string.all_book)
                    leftResId = ContextColors.getDrawable(context, R.drawable.ic_category_gray)!!
                }

                1 -> {
                    holder.titleView.setText(com.beldedex.neatreader.r2.nrshared.R.string.un_category)
                    leftResId = ContextColors.getDrawable(context, R.drawable.ic_un_category)!!
                }

                else -> {
                    // Rows from position 2 onward map to categories shifted by two, and the gray
                    // icon is tinted with the category's color.
                    val category = categories[position - 2]
                    holder.titleView.text = category.name
                    leftResId = ContextColors.getDrawable(context, R.drawable.ic_category_gray)!!
                    leftResId.tintDrawableByCategory(context, category.color)
                }
            }

            // selectedIndex counts in category terms. A value of -2 checks the all-books row and
            // -1 the uncategorized row, while 1 checks position 3, which is categories[1].
            if (selectedIndex + 2 == position) {
                val rightResId = ContextColors.getDrawable(context, R.drawable.ic_checkmark)!!
                holder.titleView.setStartAndEndDrawables(leftResId, rightResId)
            } else {
                holder.titleView.setStartDrawable(leftResId)
            }
        }

        holder.itemView.tag = position
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder {
        val binding =
            ListItemSelectCategoryBinding.inflate(LayoutInflater.from(context), parent, false)
        return AddCategoryViewHolder(binding)
    }
}
