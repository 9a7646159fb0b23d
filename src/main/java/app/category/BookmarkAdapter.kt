package app.category

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.beldedex.neatreader.model.BookMarkNode
import com.beldedex.neatreader.r2.main.R
import com.beldedex.neatreader.utils.BookUtils
import com.beldedex.neatreader.utils.DateUtils
import com.beldedex.neatreader.utils.setTopDrawable
import kotlin.math.roundToInt

/**
 * Lists the book's bookmarks (title, time, page or progress), or one placeholder row when there
 * are none.
 */
class BookmarkAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var bookmarks = mutableListOf<BookMarkNode>()
    private var spineStartPages: List<Int?> = emptyList()

    /**
     * Keeps the caller's list itself. pages holds, per spine index, the number of pages before
     * that spine item; empty while the book has no pagination.
     */
    fun setData(bookMarkList: MutableList<BookMarkNode>, pages: List<Int?>) {
        bookmarks = bookMarkList
        spineStartPages = pages
    }

    fun refresh() {
        notifyDataSetChanged()
    }

    /**
     * The bookmark at position is already gone from the list; the rows after it move up.
     */
    fun updateItem(position: Int) {
        if (bookmarks.isEmpty()) {
            notifyDataSetChanged()
        } else {
            notifyItemRemoved(position)
            notifyItemRangeChanged(position, itemCount)
        }
    }

    override fun getItemCount(): Int = if (bookmarks.isEmpty()) 1 else bookmarks.size

    override fun getItemViewType(position: Int): Int = if (bookmarks.isEmpty()) -1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        return if (viewType == -1) {
            EmptyHolder(inflater.inflate(R.layout.list_item_empty, parent, false))
        } else {
            BookmarkHolder(inflater.inflate(R.layout.list_item_bookmark, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is BookmarkHolder) {
            val bookmark = bookmarks[position]
            holder.titleView.text = bookmark.title
            holder.timeView.text = DateUtils.formatTime(bookmark.createTime, BookUtils.dateFormatPattern())
            // With pagination the first page of the bookmark's spine item is shown, otherwise the
            // progress inside that item.
            val startPage = spineStartPages.getOrNull(bookmark.spineIndex)
            holder.positionView.text = if (startPage != null) {
                "P${startPage + 1}"
            } else {
                "${(bookmark.progress * 100).roundToInt()}%"
            }
        } else if (holder is EmptyHolder) {
            holder.messageView.setTopDrawable(ContextCompat.getDrawable(context, R.drawable.ic_empty_bookmark)!!)
            holder.messageView.setText(com.beldedex.neatreader.r2.nrshared.R.string.empty_bookmark_message)
        }
    }

    inner class BookmarkHolder(v: View) : RecyclerView.ViewHolder(v) {
        val titleView: TextView = v.findViewById(R.id.bkmk_spine_tv)
        val timeView: TextView = v.findViewById(R.id.bkmk_time_tv)
        val positionView: TextView = v.findViewById(R.id.bkmk_perc_tv)
    }

    inner class EmptyHolder(v: View) : RecyclerView.ViewHolder(v) {
        val messageView: TextView = v.findViewById(R.id.tv_empty_placeholder)
    }
}
