/*
 * Shows a table of contents in a RecyclerView, one row per TocItemPageInfo, or one placeholder row
 * of view type -1 when there are no items. Each row shows the last title of its entry, a highlight
 * color for the selected entry and, if enabled, its page number. setTocItems and setShowPageNumber
 * only store their values and send no notification, so the caller must refresh the adapter for
 * changes to show.
 */
package app.category

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.beldedex.neatreader.model.TocItemPageInfo
import com.beldedex.neatreader.r2.nrshared.R
import com.beldedex.neatreader.utils.setTopDrawable
import logging.Logger

class TocAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var tocItems = mutableListOf<TocItemPageInfo>()

    private var showPageNumber: Boolean = false

    fun setShowPageNumber(showPageNumber: Boolean) {
        this.showPageNumber = showPageNumber
    }

    fun setTocItems(tocItemPageInfos: MutableList<TocItemPageInfo>) {
        // Keeps the caller's list object itself, so changes the caller makes to it show up on the
        // next bind.
        tocItems = tocItemPageInfos
    }

    override fun getItemCount(): Int {
        return if (tocItems.isEmpty()) {
            1
        } else tocItems.size
    }

    override fun getItemViewType(position: Int): Int {
        if (tocItems.isEmpty()) {
            return -1
        }
        return super.getItemViewType(position)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is TocHolder) {
            val menuIte = tocItems[position]
            Logger.log("测试menuIte, $menuIte")
            val titles = menuIte.tocTitle
            // Only the last title in tocTitle is shown, with each "**" replaced by three spaces:
            // ["Part 1", "**Chapter 2"] shows as "   Chapter 2". A null or empty title list leaves
            // the row blank.
            if (titles != null && titles.isNotEmpty()) {
                holder.titleView.text =
                    titles[titles.size - 1].replace("**", "   ")
            } else {
                holder.titleView.text = ""
            }
            Logger.log("选中目录, " + menuIte.selected)
            // The selected entry is drawn in the theme blue and all others in black, so every bind
            // resets the color of a reused row.
            if (menuIte.selected) {
                holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.blue_theme))
            } else {
                holder.titleView.setTextColor(Color.BLACK)
            }
            // Hidden page numbers use GONE, so they take no space in the row.
            if (showPageNumber) {
                holder.pageView.visibility = View.VISIBLE
                holder.pageView.text = menuIte.pageNumber
            } else {
                holder.pageView.visibility = View.GONE
            }
        } else if (holder is EmptyHolder) {
            val drawable = ContextCompat.getDrawable(
                context,
                com.beldedex.neatreader.r2.main.R.drawable.ic_empty_menu
            )!!
            holder.messageView.setTopDrawable(drawable)
            holder.messageView.setText(R.string.empty_menu_message)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Type -1 comes only from getItemViewType when tocItems is empty.
        if (viewType == -1) {
            val emptyView: View =
                LayoutInflater.from(context)
                    .inflate(com.beldedex.neatreader.r2.main.R.layout.list_item_empty, parent, false)
            return EmptyHolder(emptyView)
        }
        val holder: View =
            LayoutInflater.from(context)
                .inflate(com.beldedex.neatreader.r2.main.R.layout.list_item_menu, parent, false)
        return TocHolder(holder)
    }

    inner class TocHolder(v: View) : RecyclerView.ViewHolder(v) {
        val titleView: TextView =
            v.findViewById<View>(com.beldedex.neatreader.r2.main.R.id.tv_menu_title) as TextView

        val pageView: TextView =
            v.findViewById<View>(com.beldedex.neatreader.r2.main.R.id.tv_page) as TextView
    }

    inner class EmptyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val messageView: TextView =
            itemView.findViewById(com.beldedex.neatreader.r2.main.R.id.tv_empty_placeholder)
    }

}
