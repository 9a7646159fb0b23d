/*
 * Shows a list of shelf books, capped at six rows, each with a cover, a last-read label and a
 * progress button that either starts a download or opens the book's details. The caller supplies a
 * BookListManager, whose loadTasks map is keyed by book guid, and a mutable list that updateBooks
 * refills in place. Row 0 is a header and the last row is a footer, and both header and data rows
 * bind the book at their own adapter position. bindBook stores the position in the button's tag,
 * and a click reads it back in handleButtonClick, which hands the work to the BookItemListener set
 * by setBookActionListener.
 */
package app.category

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.listener.BookItemListener
import app.reader.util.ClickGuard
import com.bumptech.glide.Glide
import com.beldedex.neatreader.core.datautils.BookListManager
import com.beldedex.neatreader.model.BookLoadTask
import com.beldedex.neatreader.model.ShelfBook
import com.beldedex.neatreader.r2.nrshared.R
import com.beldedex.neatreader.utils.BookUtils
import com.beldedex.neatreader.utils.DateUtils
import com.beldedex.neatreader.utils.LogUtils
import com.beldedex.neatreader.r2.view.ProgressButton
import com.beldedex.neatreader.r2.view.TextViewDrawable

/**
 * Adapter for the "On Read" book list.
 */
class OnReadAdapter(private val bookLibManager: BookListManager, private val context: Context, private val readTimeBookList: MutableList<ShelfBook>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Stays null until setBookActionListener is called, and clicks then do nothing beyond building
     * a task.
     */
    private var bookActionListener: BookItemListener? = null

    private fun getBook(position: Int): ShelfBook {
        return readTimeBookList[position]
    }

    /**
     * Reads the position from the tag that bindBook set, so a button that was never bound would
     * fail the Int cast. If loadTasks already holds a task for this guid, the click is ignored.
     */
    private fun handleButtonClick(pgsBtn: ProgressButton) {
        val position = pgsBtn.tag as Int
        var bookLoadTask = bookLibManager.loadTasks[getBook(position).guid]
        if (bookLoadTask == null) {
            when (getBook(position).syncState) {
                // For syncState 8, a download task of type 5 is built and offered to the listener
                // with action 7.
                8 -> {
                    // Needs download
                    val book = getBook(position)
                    bookLoadTask = BookLoadTask.BookLoadTaskBuilder()
                        .withCldPosition(position)
                        .withBookGuid(book.guid)
                        .withBookName(book.bookName)
                        .withFileType(book.fileType)
                        .withTaskType(5)
                        .withOssAddress(book.ossAddress)
                        .withCreateTime(book.createTime)
                        .build()
                    // The button is switched to a disabled "0" progress state only when the
                    // listener returns true, so a refused request leaves the row unchanged.
                    bookActionListener?.let { clickListener ->
                        if (clickListener.onBookLoadItemLongClick(
                                pgsBtn,
                                position,
                                book,
                                7,
                                bookLoadTask
                            )
                        ) {
                            buttonOptJog(
                                pgsBtn,
                                null,
                                false,
                                context.getString(R.string.progress, 0),
                                R.color.gray19,
                                null, null,
                                null
                            )
                        }
                    }
                }

                else -> {
                    // Any other syncState forwards the book's guid, cover, sync flag and file type
                    // to onBookDetailsEdited.
                    val book = getBook(position)
                    bookActionListener?.let { editedListener ->
                        editedListener.onBookDetailsEdited(
                            pgsBtn,
                            position,
                            book.guid,
                            book.coverPath,
                            book.isSync,
                            book.fileType
                        )
                    }
                }
            }
        }
    }

    /**
     * Returns the backing list itself, not a copy, so callers see later updateBooks changes.
     */
    fun getReadTimeBooks(): List<ShelfBook> {
        return readTimeBookList;
    }

    /**
     * Clears and refills the same list the constructor received, so the caller's list changes too,
     * and then redraws every row.
     */
    fun updateBooks(readTimeList: List<ShelfBook>) {
        this.readTimeBookList.clear()
        this.readTimeBookList.addAll(readTimeList)
        notifyDataSetChanged()
    }

    fun setBookActionListener(bookActionClickListener: BookItemListener) {
        this.bookActionListener = bookActionClickListener
    }

    /**
     * Applies only the settings that are passed, and a null optional argument leaves that part of
     * the button or label as it was. enable and textColor are always applied.
     */
    fun buttonOptJog(
        pgsBtn: ProgressButton,
        timeTv: TextViewDrawable? = null,
        enable: Boolean,
        text: String? = null,
        textColor: Int,
        drawableType: Int? = null,
        progress: Int? = null,
        drawableRight: Boolean? = null
    ) {
        pgsBtn.isEnabled = enable
        if (text != null) {
            pgsBtn.text = text
            // Text is drawn in fake bold each time new text is set.
            pgsBtn.paint.isFakeBoldText = true
        }
        pgsBtn.setTextColor(ContextCompat.getColor(context, textColor))
        if (drawableType != null) {
            pgsBtn.setNormalDrawable(context, drawableType)
        }
        // Progress is written only when it is in 0..99 and differs from the current value. For
        // example, 100 or -1 is ignored, and 40 on a button already at 40 is skipped.
        if (progress != null && pgsBtn.getProgress() != progress && progress >= 0 && progress < 100) {
            pgsBtn.setProgress(progress)
        }
        // true puts the cloud icon at the start of timeTv and false clears its drawables. Because
        // timeTv may be null, the progress-state calls leave the label untouched.
        if (drawableRight != null) {
            if (drawableRight) {
                val cdrawable =
                    ContextCompat.getDrawable(context, com.beldedex.neatreader.r2.main.R.drawable.ic_on_read_cloud)
                cdrawable?.let {
                    timeTv?.setStartDrawable(it)
                }
            } else {
                timeTv?.clearDrawables()
            }
        }
    }

    /**
     * Reusable method to bind book data to item views.
     */
    private fun bindBook(
        position: Int,
        coverImg: ImageView,
        nameText: TextView,
        timeTv: TextViewDrawable,
        pgsBtn: ProgressButton,
        headerView: Boolean
    ) {
        // Each branch below sets enable, text, colour and background, so a recycled holder does
        // not keep the previous book's button look.
        val currentBook = getBook(position)
        nameText.text = currentBook.bookName
        var coverImgUrl: String? = currentBook.coverPath
        if (coverImgUrl != null) {
            // The cover path is upgraded with BookUtils.httpToHttps before loading, and a null
            // path goes to coverOrDefault unchanged.
            coverImgUrl = BookUtils.httpToHttps(coverImgUrl)
        }

        // Set read time label
        timeTv.text = if (currentBook.lastReadTime != 0L) {
            DateUtils.formatTimeDistance(
                context,
                currentBook.lastReadTime,
                BookUtils.currentTimeMillis()
            )
        } else {
            context.getString(R.string.lib_book_read_time_new)
        }

        // Load cover image
        Glide.with(context)
            .load(BookUtils.coverOrDefault(coverImgUrl, currentBook.fileType))
            .apply(BookUtils.defaultCoverOptions(currentBook.fileType))
            .transform(BookUtils.createRoundedTransform())
            .into(coverImg)

        // Set button state
        if (currentBook.syncState == 8) {
            // Needs download
            if (!headerView) {
                buttonOptJog(
                    pgsBtn, timeTv,
                    true,
                    context.getString(R.string.need_download),
                    R.color.picton_blue,
                    com.beldedex.neatreader.r2.main.R.drawable.selector_progress_btn_download_on_read,
                    null, true
                )
            } else {
                buttonOptJog(
                    pgsBtn, timeTv,
                    true,
                    context.getString(R.string.need_download),
                    R.color.picton_blue,
                    com.beldedex.neatreader.r2.main.R.drawable.selector_progress_btn_download_on_read_header,
                    null, true
                )
            }
        } else {
            // Continue reading
            if (!headerView) {
                buttonOptJog(
                    pgsBtn, timeTv,
                    true,
                    context.getString(R.string.on_read_continue),
                    R.color.white,
                    com.beldedex.neatreader.r2.main.R.drawable.selector_progress_btn_continue_on_read,
                    null, false
                )
            } else {
                buttonOptJog(
                    pgsBtn,
                    timeTv,
                    true,
                    context.getString(R.string.on_read_continue),
                    R.color.white,
                    com.beldedex.neatreader.r2.main.R.drawable.selector_progress_btn_continue_on_read_header,
                    null,
                    false
                )
            }
        }

        // Restore loading state if a download task exists for this book
        if (bookLibManager.loadTasks.isNotEmpty()) {
            val task = bookLibManager.loadTasks[currentBook.guid]
            if (task != null && task.bookGuid == currentBook.guid && task.taskType == 5) {
                buttonOptJog(
                    pgsBtn, null,
                    false,
                    context.getString(R.string.progress, task.progress),
                    R.color.gray19,
                    null, null, null
                )
            }
        }
        // Set last, and handleButtonClick relies on it to find the book.
        pgsBtn.tag = position
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The footer holder matches neither branch below, so it gets no data.
        LogUtils.log("刷新测试", "阅读中 onBindViewHolder: $position")
        if (holder is HeaderViewHolder) {
            bindBook(
                position, holder.coverView, holder.bookNameView,
                holder.timeView, holder.progressButton, true
            )
        }
        if (holder is BookViewHolder) {
            bindBook(
                position,
                holder.getCoverView(),
                holder.getBookNameView(),
                holder.getTimeView(),
                holder.getProgressButton(),
                false
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_HEADER -> {
                val header: View = LayoutInflater.from(context).inflate(
                    com.beldedex.neatreader.r2.main.R.layout.view_item_on_read_header,
                    parent,
                    false
                )
                HeaderViewHolder(header)
            }

            TYPE_FOOTER -> {
                val footer: View = LayoutInflater.from(context).inflate(
                    com.beldedex.neatreader.r2.main.R.layout.view_item_on_read_footer,
                    parent,
                    false
                )
                FooterViewHolder(footer)
            }

            else -> {
                val view: View = LayoutInflater.from(context).inflate(
                    com.beldedex.neatreader.r2.main.R.layout.list_item_on_read_book,
                    parent,
                    false
                )
                BookViewHolder(view)
            }
        }
    }

    /**
     * With books present, position 0 is the header and itemCount - 1 is the footer. For example,
     * with 3 books the four rows are header, data, data, footer.
     */
    override fun getItemViewType(position: Int): Int {
        if (readTimeBookList.isNotEmpty()) {
            if (position == 0) {
                return TYPE_HEADER
            }
            if (position == itemCount - 1) {
                return TYPE_FOOTER
            }
            return TYPE_DATA
        }
        return super.getItemViewType(position)
    }

    /**
     * Return the number of items in the set.
     *
     * @return the number of items.
     */
    override fun getItemCount(): Int {
        if (readTimeBookList.isNotEmpty()) {
            return if (readTimeBookList.size < 6) {
                readTimeBookList.size + 1
            } else {
                6
            }
        } else {
            return readTimeBookList.size
        }
    }

    /**
     * Holds the header row's views and routes its button clicks to handleButtonClick.
     */
    inner class HeaderViewHolder(v: View) : RecyclerView.ViewHolder(v), View.OnClickListener {

        private val coverImg: ImageView
        private val nameText: TextView
        private val timeTv: TextViewDrawable
        private val pgsBtn: ProgressButton

        init {
            coverImg = v.findViewById(com.beldedex.neatreader.r2.main.R.id.iv_on_read_header_cover)
            nameText = v.findViewById(com.beldedex.neatreader.r2.main.R.id.tv_on_read_header_book_name)
            timeTv = v.findViewById(com.beldedex.neatreader.r2.main.R.id.tv_header_book_read_time)
            pgsBtn = v.findViewById(com.beldedex.neatreader.r2.main.R.id.pgs_header_on_read)
            pgsBtn.setOnClickListener(this)
        }

        val bookNameView: TextView
            get() = nameText

        val timeView: TextViewDrawable
            get() = timeTv

        val coverView: ImageView
            get() = coverImg

        val progressButton: ProgressButton
            get() = pgsBtn

        override fun onClick(v: View) {
            // ClickGuard filters rapid repeat taps so one tap does not start two downloads.
            if (ClickGuard.isNotDoubleClick()) {
                handleButtonClick(pgsBtn)
            }
        }
    }

    inner class FooterViewHolder(v: View) : RecyclerView.ViewHolder(v)

    /**
     * Holds a data row's views and handles its button taps the same way as the header.
     */
    inner class BookViewHolder(v: View) : RecyclerView.ViewHolder(v), View.OnClickListener {

        private val coverImg: ImageView
        private val nameText: TextView
        private val timeTv: TextViewDrawable
        private val pgsBtn: ProgressButton

        init {
            coverImg = v.findViewById(com.beldedex.neatreader.r2.main.R.id.iv_item_on_read_cover)
            nameText = v.findViewById(com.beldedex.neatreader.r2.main.R.id.tv_item_on_read_book_name)
            timeTv = v.findViewById(com.beldedex.neatreader.r2.main.R.id.tv_item_on_read_time)
            pgsBtn = v.findViewById(com.beldedex.neatreader.r2.main.R.id.pgs_header_on_read)
            pgsBtn.setOnClickListener(this)
        }

        fun getBookNameView(): TextView {
            return nameText
        }

        fun getTimeView(): TextViewDrawable {
            return timeTv
        }

        fun getCoverView(): ImageView {
            return coverImg
        }

        fun getProgressButton(): ProgressButton {
            return pgsBtn
        }

        override fun onClick(v: View) {
            if (ClickGuard.isNotDoubleClick()) {
                handleButtonClick(pgsBtn)
            }
        }
    }

    /**
     * View type ids used by getItemViewType and onCreateViewHolder.
     */
    companion object {
        private const val TYPE_HEADER = 0

        private const val TYPE_FOOTER = 1

        private const val TYPE_DATA = 2
    }

}
