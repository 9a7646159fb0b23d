/*
 * Lists books stored in the cloud, each with a cover, a size line and a button that either starts
 * a download or opens the book, and shows a placeholder row when the list is empty. The list
 * arrives through setBooks and must be set before the RecyclerView asks for a count, because
 * getItemCount and getItemViewType dereference it with !!. Download state comes from the
 * BookListManager's loadTasks, keyed by book guid: binding reads it to show progress, and the
 * button click checks it to ignore repeated taps. Searching also goes through the manager; the
 * filter only starts the manager's search and then rebinds the whole list.
 */
package app.category

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.listener.BookItemListener
import com.beldedex.neatreader.core.datautils.BookListManager
import com.beldedex.neatreader.model.BookLoadTask
import com.beldedex.neatreader.model.CloudBook
import com.beldedex.neatreader.r2.nrshared.R
import com.beldedex.neatreader.r2.nrshared.utils.SizeConverter
import com.beldedex.neatreader.utils.BookUtils
import com.beldedex.neatreader.utils.LogUtils
import com.beldedex.neatreader.r2.view.ProgressButton
import compat.ContextColors
import app.databinding.ListItemCloudBookBinding
import app.databinding.ListItemCloudEmptyBinding
import com.bumptech.glide.Glide
import app.reader.util.ClickGuard

/**
 * 云端书籍RecyclerView适配器
 */
class CloudBookAdapter(
    private val context: Context,
    private val bookLibManager: BookListManager,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {

    companion object {
        /**
         * This differs from the 0 that the default getItemViewType returns, so onCreateViewHolder
         * can tell the placeholder apart from book rows.
         */
        private const val TYPE_EMPTY = -1
    }

    private var books: MutableList<CloudBook>? = null
    private var listener: BookItemListener? = null

    private var bookFilter: BookFilter? = null

    inner class CloudBookViewHolder(
        binding: ListItemCloudBookBinding,
    ) : RecyclerView.ViewHolder(binding.root), View.OnClickListener {
        val coverView: ImageView = binding.ivCloudBookCover
        val nameView: TextView = binding.tvCloudBookName
        val infoView: TextView = binding.tvCloudBookInfo
        private val menuButton: ImageButton = binding.ibtnCloudMenu
        val progressButton: ProgressButton = binding.pgsCloudBook

        init {
            progressButton.setOnClickListener(this)
            menuButton.setOnClickListener(this)
        }

        /**
         * Only the text color is always applied. Text (made bold), the background drawable and
         * progress change only when passed. A progress value is applied only if it lies in 0..99
         * and differs from the current one, so 100 or -1 leaves the bar as it was.
         */
        fun applyProgressStyle(
            txt: String? = null,
            txtColorRes: Int,
            drawableRes: Int? = null,
            progress: Int? = null,
        ) {
            txt?.let {
                progressButton.text = it
                progressButton.paint.isFakeBoldText = true
            }
            progressButton.setTextColor(ContextColors.getColor(context, txtColorRes))
            drawableRes?.let { dr ->
                progressButton.setNormalDrawable(context, dr)
            }
            progress?.let { p ->
                if (progressButton.getProgress() != p && p in 0..99) {
                    progressButton.setProgress(p)
                }
            }
        }

        override fun onClick(v: View) {
            if (ClickGuard.isNotDoubleClick()) {
                when (v.id) {
                    com.beldedex.neatreader.r2.main.R.id.pgs_cloud_book -> {
                        // findViewById matches the view's own id first, so child is the clicked
                        // progress button. Its tag holds the position from the last bind.
                        val child = v.findViewById<ProgressButton>(com.beldedex.neatreader.r2.main.R.id.pgs_cloud_book)
                        val position = child.tag as Int
                        val loadTask = bookLibManager.loadTasks[getBook(position).guid]
                        // A task already registered for this guid means a download is under way,
                        // so the tap is dropped.
                        if (loadTask != null) {
                            LogUtils.log("云端下载", "任务已经存在， 忽略点击")
                            return
                        }
                        // The button's label decides the action. The download label builds a
                        // type-5 load task; any other label, such as the read label, opens the
                        // book details through the listener.
                        if (child.text == context.getString(R.string.need_download)) {
                            val book = getBook(position)
                            val loadTask = BookLoadTask.BookLoadTaskBuilder()
                                .withCldPosition(position)
                                .withBookGuid(book.guid)
                                .withBookName(book.bookName)
                                .withFileType(book.fileType)
                                .withTaskType(5)
                                .withOssAddress(book.ossAddress)
                                .withCreateTime(book.createUnixTime)
                                .build()
                            // The listener decides whether the download is accepted. Only on true
                            // does the button switch at once to a gray 0% label, instead of
                            // waiting for the next bind.
                            if (listener?.onBookLoadItemLongClick(
                                    v,
                                    position,
                                    book,
                                    2,
                                    loadTask
                                ) == true
                            ) {
                                applyProgressStyle(
                                    context.getString(R.string.progress, 0),
                                    R.color.gray19,
                                    progress = 0
                                )
                            }
                        } else {
                            val book = getBook(position)
                            listener?.let {
                                it.onBookDetailsEdited(
                                    v,
                                    position,
                                    book.guid,
                                    book.bookCover,
                                    true,
                                    book.fileType
                                )
                            }
                        }
                    }

                    com.beldedex.neatreader.r2.main.R.id.ibtn_cloud_menu -> {
                        listener?.let {
                            // The menu button has no tag, so the position is read from the
                            // progress button of the same holder.
                            val position = progressButton.tag as Int
                            it.onItemSelected(v, position)
                        }
                    }
                }
            }
        }

    }

    class EmptyViewHolder(
        binding: ListItemCloudEmptyBinding,
    ) : RecyclerView.ViewHolder(binding.root)


    fun getBook(position: Int): CloudBook = books!![position]

    /**
     * Binding treats every status except 10 as not downloaded. After status 8, the row therefore
     * shows progress only if loadTasks holds a type-5 task for its guid.
     */
    fun markBookQueued(position: Int) {
        books?.get(position)?.apply {
            status = 8
        }
        notifyItemChanged(position, 0)
    }

    fun removeBook(position: Int) {
        if (position < itemCount) {
            books?.removeAt(position)
            if (books?.isEmpty() == true) {
                // The single row turns into the empty placeholder.
                notifyItemChanged(position)
                return
            }
            // Rows after the removed one are rebound so their tags match their new positions.
            notifyItemRemoved(position)
            notifyItemRangeChanged(position, itemCount)
        }
    }

    fun setListener(listener: BookItemListener?) {
        this.listener = listener
    }

    fun setBooks(cloudBookList: MutableList<CloudBook>) {
        this.books = cloudBookList
    }

    fun reloadBooks() {
        bookLibManager.resetSearchCache()
    }

    /**
     * Returns the converted size only for file type 1. Other types give null, so the info line is
     * left without text.
     */
    private fun formatSize(size: Int, fileType: Int): String? {
        val fileSize = SizeConverter.BTrim.convert(size)
        if (fileType == 1) {
            return fileSize
        }
        return null
    }

    override fun getItemCount(): Int {
        return if (books!!.isNotEmpty()) books!!.size else 1
    }

    override fun getItemViewType(position: Int): Int {
        return if (books!!.isEmpty()) TYPE_EMPTY else super.getItemViewType(position)
    }

    override fun getFilter(): Filter {
        if (bookFilter == null) {
            bookFilter = BookFilter()
        }
        // Runs on every getFilter call, before the filter is used; reloadBooks resets the same
        // cache.
        bookLibManager.prepareSearchCache()
        return bookFilter!!
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        LogUtils.log("刷新测试", "云端图书 onBindViewHolder: $position")
        if (holder is CloudBookViewHolder) {
            val book = getBook(position)
            holder.nameView.text = book.bookName
            val size = formatSize(book.fileSize, book.fileType)
            holder.infoView.text = size

            // 加载封面图
            var bookCover: String? = book.bookCover
            if (bookCover != null) {
                bookCover = BookUtils.httpToHttps(bookCover)
            }
            Glide.with(context)
                .load(BookUtils.coverOrDefault(bookCover, book.fileType))
                .apply(BookUtils.defaultCoverOptions(book.fileType))
                .transform(BookUtils.createRoundedTransform())
                .into(holder.coverView)

            // 状态 10 显示阅读按钮，其余显示下载按钮
            if (book.status == 10) {
                holder.applyProgressStyle(
                    txt = context.getString(R.string.read),
                    txtColorRes = R.color.white,
                    drawableRes = com.beldedex.neatreader.r2.main.R.drawable.selector_progress_btn_read
                )
            } else {
                holder.applyProgressStyle(
                    txt = context.getString(R.string.need_download),
                    txtColorRes = R.color.picton_blue,
                    drawableRes = com.beldedex.neatreader.r2.main.R.drawable.selector_progress_btn_download
                )
            }

            // 图书状态表示正在下载，设置按钮当前进度
            val tasks = bookLibManager.loadTasks
            // The progress label replaces the read or download style set just above. This happens
            // only when a task of type 5 exists for the book's guid, the same type the download
            // click creates.
            if (!tasks.isEmpty()) {
                val task = bookLibManager.loadTasks[book.guid]
                if (task != null && task.bookGuid == book.guid) {
                    when (task.taskType) {
                        5 -> {
                            holder.applyProgressStyle(
                                txt = context.getString(R.string.progress, task.progress),
                                txtColorRes = R.color.gray19,
                                progress = task.progress
                            )
                        }
                    }
                }
            }
            // Set last, so both buttons' click handlers read the position of this bind.
            holder.progressButton.tag = position
        }
        // eg: EmptyViewHolder 没有其他业务逻辑
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_EMPTY) {
            val binding = ListItemCloudEmptyBinding.inflate(
                LayoutInflater.from(parent.context),
                parent, false
            )
            EmptyViewHolder(binding)
        } else {
            val binding = ListItemCloudBookBinding.inflate(
                LayoutInflater.from(parent.context),
                parent, false
            )
            CloudBookViewHolder(binding)
        }
    }

    private inner class BookFilter : Filter() {

        /**
         * This runs on a worker thread. The search happens inside the manager, and the results
         * carry only an empty list because publishResults ignores them.
         */
        override fun performFiltering(constraint: CharSequence): FilterResults {
            val filterResults = FilterResults()
            val searchText = constraint.toString()
            bookLibManager.searchCloudBooks(searchText)
            filterResults.values = emptyList<CloudBook>()
            return filterResults
        }

        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            // Rebinds every row from books on the UI thread after each search.
            notifyDataSetChanged()
        }

    }
}
