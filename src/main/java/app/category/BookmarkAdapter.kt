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

/**
 * The reader's bookmark list: title, creation time and position of each bookmark, or one
 * placeholder row when there are none.
 */
class BookmarkAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var bookmarks: MutableList<BookMarkNode> = mutableListOf()

    /** Page count of each spine item, in spine order; empty when the book is not paginated. */
    private var pages: List<Int?> = emptyList()

    /** Number of bookmarks when the rows were last laid out. */
    private var shownCount = 0

    /** Keeps the caller's list itself, so its later changes show on the next refresh. */
    fun setData(bookmarks: MutableList<BookMarkNode>, pages: List<Int?>) {
        this.bookmarks = bookmarks
        this.pages = pages
        shownCount = bookmarks.size
    }

    fun refresh() {
        shownCount = bookmarks.size
        notifyDataSetChanged()
    }

    /** Rebinds row [which]; when a bookmark was added or removed meanwhile, every row is laid out again. */
    fun updateItem(which: Int) {
        if (bookmarks.size != shownCount) {
            refresh()
        } else {
            notifyItemChanged(which)
        }
    }

    override fun getItemCount(): Int = if (bookmarks.isEmpty()) 1 else bookmarks.size

    override fun getItemViewType(position: Int): Int = if (bookmarks.isEmpty()) TYPE_EMPTY else TYPE_BOOKMARK

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        return if (viewType == TYPE_EMPTY) {
            EmptyHolder(inflater.inflate(R.layout.list_item_empty, parent, false))
        } else {
            BookmarkHolder(inflater.inflate(R.layout.list_item_bookmark, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is BookmarkHolder -> {
                val bookmark = bookmarks[position]
                holder.titleView.text = bookmark.title
                holder.timeView.text = DateUtils.formatTime(bookmark.createTime, BookUtils.dateFormatPattern())
                holder.percentView.text = context.getString(R.string.bookmark_percent, percentOf(bookmark))
            }
            is EmptyHolder -> {
                holder.messageView.setTopDrawable(ContextCompat.getDrawable(context, R.drawable.ic_empty_bookmark)!!)
                holder.messageView.setText(R.string.empty_bookmark_message)
            }
        }
    }

    /**
     * Where the bookmark lies in the whole book, 0..100. With page counts it is the pages before
     * its spine item plus its progress in that item over all pages; without them, its progress in
     * the spine item.
     */
    private fun percentOf(bookmark: BookMarkNode): Int {
        val progress = bookmark.progress.coerceIn(0f, 1f)
        val total = pages.sumOf { it ?: 0 }
        if (total <= 0 || bookmark.spineIndex !in pages.indices) {
            return (progress * 100).toInt()
        }
        val before = pages.take(bookmark.spineIndex).sumOf { it ?: 0 }
        val inSpine = progress * (pages[bookmark.spineIndex] ?: 0)
        return ((before + inSpine) * 100 / total).toInt().coerceIn(0, 100)
    }

    inner class BookmarkHolder(v: View) : RecyclerView.ViewHolder(v) {
        val titleView: TextView = v.findViewById(R.id.bkmk_spine_tv)
        val timeView: TextView = v.findViewById(R.id.bkmk_time_tv)
        val percentView: TextView = v.findViewById(R.id.bkmk_perc_tv)
    }

    inner class EmptyHolder(v: View) : RecyclerView.ViewHolder(v) {
        val messageView: TextView = v.findViewById(R.id.tv_empty_placeholder)
    }

    companion object {
        private const val TYPE_EMPTY = -1
        private const val TYPE_BOOKMARK = 0
    }
}
