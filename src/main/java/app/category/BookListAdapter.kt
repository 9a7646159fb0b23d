/*
 * Binds the shelf's display list into a RecyclerView laid out as one category header, one row per
 * book and a footer, so adapter position p maps to book index p - 1. Selection is tracked twice:
 * the base class's selected positions hold every checked row, while selectedPositions2 keeps only
 * checked books whose syncState is 10, and both feed SelectionListener. In edit mode each book
 * row's CircleProgressBar reflects the book's syncState or a running entry in
 * bookLibManager.loadTasks, and tapping it builds a BookLoadTask for the BookItemListener.
 * Searching goes through SearchFilter, which asks the manager to refilter and then rebinds the
 * whole list.
 */
package app.category

import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.beldedex.neatreader.core.datautils.BookListManager
import com.beldedex.neatreader.r2.main.R
import com.beldedex.neatreader.model.BookLoadTask
import com.beldedex.neatreader.model.SelectedCategory
import com.beldedex.neatreader.model.ShelfBook
import com.beldedex.neatreader.r2.nrshared.R as SharedR
import com.beldedex.neatreader.utils.DateUtils
import com.beldedex.neatreader.utils.BookUtils
import com.beldedex.neatreader.utils.setVisible
import com.beldedex.neatreader.utils.tintDrawableByCategory
import com.beldedex.neatreader.r2.view.CircleProgressBar
import com.beldedex.neatreader.r2.view.CoverImageView
import com.beldedex.neatreader.r2.view.TextViewDrawable
import app.databinding.BookListItemBinding
import app.databinding.ListItemBookFooterBinding
import app.databinding.ListItemBookHeaderBinding
import com.bumptech.glide.Glide
import app.listener.BookItemListener
import logging.Logger
import compat.ContextColors
import app.reader.util.ClickGuard

class BookListAdapter(
    private val mContext: Context,
    private val bookLibManager: BookListManager,
    private var editMode: Boolean,
    selected: SelectedCategory,
) : SelectableAdapter(), Filterable {

    /**
     * Captured once at construction, so all reads here go through this reference; book index i is
     * shown at adapter position i + 1.
     */
    private val books = bookLibManager.displayBooks

    /**
     * Read by the header binding, the header click and SearchFilter; outside code can replace it
     * only through setCategory or updateCategory.
     */
    var selectedCategory: SelectedCategory = selected
        private set

    /**
     * Adapter positions (book index + 1) of selected books whose syncState is 10; its
     * non-emptiness is sent as the uploadEnabled flag.
     */
    private val selectedPositions2 = HashSet<Int>()

    private var listener: SelectionListener? = null
    private var searchFilter: SearchFilter? = null
    private var taskHandler: BookItemListener? = null

    init {
        // Runs before any binding so the first bind sees the base class's selection state already
        // set up.
        setSelectMode(null, false, false)
    }

    companion object {
        private const val TYPE_BODY = 0
        private const val TYPE_FOOTER = 1
        private const val TYPE_HEADER = 2

        /**
         * Sent as the partial-bind payload so selection changes rebind only the status and
         * checkbox, not the cover or texts.
         */
        private const val PAYLOAD_SELECTION_MODE = 1
    }

    override fun getDataCount(): Int {
        // Two slots are always reserved for the header and footer; for example 3 books give 5, and
        // an empty list gives 2.
        return if (books.isNotEmpty()) {
            books.size + 2
        } else {
            2
        }
    }

    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            TYPE_FOOTER -> {
                val binding =
                    ListItemBookFooterBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                return FooterViewHolder(binding)
            }

            TYPE_HEADER -> {
                val binding =
                    ListItemBookHeaderBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                return CategoryHeaderViewHolder(binding)
            }
        }
        val binding = BookListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return BookViewHolder(binding)
    }

    override fun getItemId(position: Int): Long {
        // Ids follow the position, not the book, so an id moves to another book when rows shift
        // after a removal.
        return position.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        if (position == 0) {
            return TYPE_HEADER
        }
        // 包括了两个header item 脚是 item count-1
        if (position == itemCount - 1) {
            return TYPE_FOOTER
        }
        return TYPE_BODY
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is CategoryHeaderViewHolder -> {
                // The down arrow is the end drawable in all three header branches.
                val arrowDown = ContextColors.getDrawable(mContext, R.drawable.ic_arrow_down)!!
                /**
                 *  selectedPosition 为 -1 时是未分类
                 *  selectedPosition 为 -2 时只显示分类名
                 */
                when (selectedCategory.selectedPosition) {
                    -1 -> { // 未分类
                        holder.categoryView.text = String.format(
                            mContext.getString(SharedR.string.header_category_title_format),
                            mContext.getString(SharedR.string.un_category)
                        )

                        // 未分类的图标不需要染成用户设置的颜色
                        val target = ContextColors.getDrawable(mContext, R.drawable.ic_un_category)!!
                        holder.categoryView.setStartAndEndDrawables(target, arrowDown)
                    }

                    -2 -> {
                        // Only the plain name is shown here, with no start icon.
                        holder.categoryView.text = selectedCategory.categoryName
                        holder.categoryView.setEndDrawable(arrowDown)
                    }

                    else -> { // 正常分类
                        holder.categoryView.text = mContext.getString(
                            SharedR.string.header_category_title_format,
                            selectedCategory.categoryName
                        )
                        val icon = ContextColors.getDrawable(mContext, R.drawable.ic_category_gray)!!
                        icon.tintDrawableByCategory(mContext, selectedCategory.color)
                        holder.categoryView.setStartAndEndDrawables(icon, arrowDown)
                    }
                }
                // category view 使用 selectedPosition 作为 tag
                holder.categoryView.tag = selectedCategory.selectedPosition
            }

            is BookViewHolder -> {
                // Shifts past the header; getBookAt returns null on an empty list, so this !!
                // depends on body rows only existing when books do.
                val bookPosition = position - 1
                val book = getBookAt(bookPosition)!!
                // 设置书名
                holder.nameView.text = book.bookName

                Logger.debug("书架图书测试, 书名: ${book.bookName} 地址: ${book.ossAddress}")

                // 设置封面
                val coverPath = book.coverPath?.let { BookUtils.httpToHttps(it) }
                Glide.with(mContext)
                    .load(BookUtils.coverOrDefault(coverPath, book.fileType))
                    .apply(BookUtils.defaultCoverOptions(book.fileType))
                    .transform(BookUtils.createRoundedTransform())
                    .into(holder.coverImage)

                // 设置阅读时间
                if (book.lastReadTime != 0L) {
                    val format = mContext.getString(SharedR.string.lib_book_read_time)
                    val distance = DateUtils.formatTimeDistance(
                        mContext,
                        book.lastReadTime,
                        BookUtils.currentTimeMillis()
                    )
                    val readTime = String.format(format, distance)
                    // Clears the dot that a recycled holder may still carry from the other branch,
                    // and the padding reset below undoes its indent.
                    holder.readTimeView.clearDrawables()
                    holder.readTimeView.text = readTime
                    holder.readTimeView.setPadding(0, 0, 0, 0)
                    Logger.debug("测试图书时间, 书名: ${book.bookName} 最后阅读时间: $readTime - ${book.lastReadTime}")
                } else {
                    val padding = mContext.resources.getDimension(R.dimen.padding_start_read_time).toInt()
                    holder.readTimeView.setPadding(padding, 0, 0, 0)
                    // 加载drawable
                    val drawable = ContextColors.getDrawable(mContext, R.drawable.ic_book_read_time_dot_orange)!!
                    holder.readTimeView.setStartDrawable(drawable)
                    holder.readTimeView.setText(SharedR.string.lib_book_read_time_new)
                }

                bindBookStatus(holder, book)
                // Receives the adapter position, not the book index, because selection is kept in
                // adapter positions.
                bindCheckBox(holder, position)

                // The progress bar's click handler reads this tag back as the book index.
                holder.progressBar.tag = bookPosition
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        // With no payload the full bind above runs through the superclass.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
            return
        }
        // Only the first payload is read and it must be an Int; a payload of another type fails
        // this cast.
        val payload = payloads[0] as Int
        if (payload == PAYLOAD_SELECTION_MODE) {
            // Header and footer ignore the selection payload.
            if (holder !is BookViewHolder) {
                return
            }
            Logger.debug("局部刷新, 多选模式, 全选/反选刷新 $position")
            val book = getBookAt(position - 1)
            bindBookStatus(holder, book)
            bindCheckBox(holder, position)
        }
    }

    fun refreshSelection() {
        // Only acts while everything is inverted-selected: updateSelectionState toggles first, so
        // this call clears that state and refreshes the rows.
        if (isInvertSelection) {
            updateSelectionState()
        }
    }

    private fun getBookAt(position: Int): ShelfBook? {
        // Takes a book index, not an adapter position; it returns null only for an empty list and
        // does not range-check the index.
        return if (books.isNotEmpty()) {
            books[position]
        } else {
            null
        }
    }

    fun getSelectedPositions2(): List<Int> {
        // Returns a copy, so callers cannot change the adapter's set.
        return selectedPositions2.toList()
    }

    fun isSelectionMode(): Boolean {
        return isSelectMode
    }

    fun notifyItem(position: Int) = notifyItemChanged(position)

    override fun getFilter(): Filter {
        // One filter is created lazily and reused for later searches.
        if (searchFilter == null) {
            searchFilter = SearchFilter()
        }
        Logger.debug("搜索流程, filter被触发, 缓存当前的列表显示数据为搜索数据源")
        return searchFilter!!
    }

    fun notifyRangeChanged(positionStart: Int, itemCount: Int) =
        notifyItemRangeChanged(positionStart, itemCount - positionStart)

    fun removeBookItem(position: Int) {
        Logger.debug("删除测试, removeBookItem: $position")
        // Takes a book index; the row notifications below add one to skip the header.
        bookLibManager.displayBooks.removeAt(position)
        notifyItemRemoved(position + 1)
        // Rebinds every row after the removed one so their positions, tags and checkbox callbacks
        // match the shifted list; e.g. removing index 1 of 3 rebinds from position 2 onward.
        val count = itemCount - (position + 1)
        notifyItemRangeChanged(position + 1, count)
    }

    fun setCallbacks(taskHandler: BookItemListener?, listener: SelectionListener?) {
        this.taskHandler = taskHandler
        this.listener = listener
    }

    /**
     * 设置分类信息信息
     */
    fun setCategory(newInfo: SelectedCategory) {
        // Rebuilds a new SelectedCategory from the given fields rather than keeping the caller's
        // instance.
        val categoryId = newInfo.categoryId
        val categoryName = newInfo.categoryName
        val color = newInfo.color
        val selectedPosition = newInfo.selectedPosition
        val bookGuidSet = newInfo.bookGuidSet
        selectedCategory = SelectedCategory.create(
            mContext, categoryId, categoryName,
            color, selectedPosition, bookGuidSet
        )
    }

    fun updateCategory(
        categoryId: String?,
        selectedPosition: Int,
        categoryName: String?,
        color: Int,
        boolGuidSet: Set<String>?
    ) {
        // Both id and name must be non-null here or the !! throws before anything is saved.
        selectedCategory = SelectedCategory.create(
            mContext,
            categoryId!!,
            categoryName!!,
            color,
            selectedPosition,
            boolGuidSet
        )
        // 保存分类id
        bookLibManager.saveCategory(categoryId, selectedPosition)
    }

    /**
     * 重置全选图标状态
     */
    fun updateSelectionState() {
        // Flips between select-all and none; the branch below then fills or empties both position
        // sets to match the new state.
        toggleInvertSelection()
        if (books.isNotEmpty()) {
            if (isInvertSelection) {
                // For example with 3 books where only the second has syncState 10,
                // selectedPositions becomes {1, 2, 3} and selectedPositions2 becomes {2}.
                for (i in books.indices) {
                    // book position和数据源的index差1位
                    val bookPosition = i + 1
                    selectedPositions.add(bookPosition)
                    // 构造上传的数据
                    if (books[i].syncState == 10) {
                        selectedPositions2.add(bookPosition)
                    }
                }
            } else {
                selectedPositions2.clear()
                selectedPositions.clear()
            }
            // Book rows only (positions 1 to size), rebound through the payload path so just
            // status and checkbox change.
            notifyItemRangeChanged(1, books.size, PAYLOAD_SELECTION_MODE)
        }
        // The listener must be set through setCallbacks before this runs, or the !! throws; it is
        // notified even when the list is empty.
        listener!!.onSelectionChanged(selectedCount, selectedPositions2.isNotEmpty())
    }

    fun setEditMode(edit: Boolean) {
        editMode = edit
    }

    fun refreshBooks(exitSelection: Boolean, refreshAll: Boolean) {
        // When exiting selection, the upload-candidate set is cleared as well so it cannot outlive
        // the base selection.
        resetSelection(exitSelection, exitSelection)
        if (exitSelection) {
            selectedPositions2.clear()
        }
        if (refreshAll) {
            Logger.debug("批量操作, 刷新整个书架")
            notifyDataSetChanged()
        } else {
            Logger.debug("批量操作, 局部刷新")
            // Header and footer are skipped; only book rows get the selection payload.
            notifyItemRangeChanged(1, books.size, PAYLOAD_SELECTION_MODE)
        }
    }

    fun updateSelectedGuids(bookGuids: HashSet<String>, isCategory: Boolean?) {
        // true adds the guids to the current category, false removes them, and null replaces the
        // whole set with a copy.
        if (isCategory == true) {// 添加分类
            val oldGuidSet = selectedCategory.bookGuidSet
            // If the category has no guid set yet, adding leaves it null rather than creating one.
            if (oldGuidSet != null) {
                selectedCategory.bookGuidSet = oldGuidSet + bookGuids
            }
        } else if (isCategory == false) {// 移出分类
            // A null set stays null after removal.
            selectedCategory.bookGuidSet = selectedCategory.bookGuidSet?.minus(bookGuids)
        } else {// 更新分类字段使用
            selectedCategory.bookGuidSet = HashSet(bookGuids)
        }
    }

    fun setCategoryFields(newInfo: Triple<String, Int, Int>) {
        // Changes the current category in place, then rebinds only the header at position 0.
        selectedCategory.categoryName = newInfo.first
        selectedCategory.color = newInfo.second
        selectedCategory.selectedPosition = newInfo.third
        notifyItem(0)
    }

    private fun startBookTask(
        holder: BookViewHolder, status: Int,
        position: Int, bar: CircleProgressBar
    ) {
        // Converts the book index back to an adapter position for the task and the listener
        // callbacks.
        val liPosition = position + 1
        val task = BookLoadTask.BookLoadTaskBuilder()
            .withLibPosition(liPosition)
            .withBookGuid(books[position].guid)
            .withComplete(false)
            .withBookName(books[position].bookName)
            .withFileType(books[position].fileType)
            .withTaskType(status)
            .withCreateTime(books[position].createTime)
            .build()
        when (status) {
            // Status 6 goes to the click callback; the row switches to status 7 with upload
            // background and progress 0 only if the handler returns true.
            6 -> {
                val bookLoadItemClick = taskHandler?.onBookLoadItemClick(
                    bar, liPosition,
                    books[position], 7, task
                ) == true
                if (bookLoadItemClick) {
                    val progress: Int? = 0
                    val uploading = 7
                    holder.updateProgressState(
                        true, uploading, R.drawable.shape_bg_upload, progress
                    )
                }
            }

            // Status 5 also copies the book's ossAddress onto the task, goes to the long-click
            // callback, and switches to status 7 with the download background on a true result;
            // other statuses build the task but do nothing with it.
            5 -> {
                task.ossAddress = books[position].ossAddress
                val bookLoadItemLongClick = taskHandler?.onBookLoadItemLongClick(
                    bar, liPosition,
                    books[position], 7, task
                ) == true
                if (bookLoadItemLongClick) {
                    val progress: Int? = 0
                    val uploading = 7
                    holder.updateProgressState(
                        true, uploading, R.drawable.shape_bg_download, progress
                    )
                }
            }
        }
    }

    /**
     * The holder must be a BookViewHolder in either mode because of the casts below.
     */
    private fun bindBookStatus(holder: RecyclerView.ViewHolder, book: ShelfBook?) {
        // 编辑模式有进度条，默认模式没有
        if (editMode) {
            holder as BookViewHolder
            if (holder.progressBar.visibility == View.GONE) {
                holder.progressBar.visibility = View.VISIBLE
            }
            when {
                // Without a running task, syncState 9 shows status 6 with the upload background, 8
                // shows status 5 with the download background, and any other state hides the bar.
                book?.syncState == 9 -> holder.updateProgressState(
                    visible = true,
                    6,
                    R.drawable.shape_bg_upload
                )

                book?.syncState == 8 -> holder.updateProgressState(
                    visible = true, 5, R.drawable.shape_bg_download
                )

                else -> holder.updateProgressState(visible = false)
            }
            /**
             * 图书上传测试
             */
            if (bookLibManager.loadTasks != null) {
                val tasks = bookLibManager.loadTasks
                if (tasks.isNotEmpty()) {
                    val task = tasks[book?.guid]
                    // No task for this book keeps the syncState-based display set above.
                    if (task == null) {
                        return
                    }

                    Logger.debug("图书上传测试, ${task.bookGuid} onClick: ${task.taskType}")
                    when (task.taskType) {
                        5 -> holder.updateProgressState(
                            visible = true,
                            7,
                            R.drawable.shape_bg_download, task.progress
                        )

                        6 -> holder.updateProgressState(
                            visible = true,
                            7,
                            R.drawable.shape_bg_upload, task.progress
                        )

                        else -> holder.updateProgressState(visible = false)
                    }
                }
            }
        } else {
            (holder as BookViewHolder).updateProgressState(visible = false)
        }
    }

    private fun bindCheckBox(holder: RecyclerView.ViewHolder, position: Int) {
        if (isSelectMode) {
            holder as BookViewHolder
            holder.checkBox.visibility = View.VISIBLE
            // 首先清除旧的监听器
            holder.checkBox.setOnCheckedChangeListener(null)
            // 设置当前状态
            holder.checkBox.isChecked = isSelected(position)
            // 设置新的监听器
            holder.checkBox.setOnCheckedChangeListener { _, _ ->
                onCheckChanged(position)
            }
        } else {
            holder as BookViewHolder
            holder.checkBox.visibility = View.GONE
            holder.checkBox.setOnCheckedChangeListener(null)
        }
    }

    private fun onCheckChanged(position: Int) {
        toggleSelection(position)
        // Reads the book at position - 1 because position is an adapter position; only syncState
        // 10 books enter or leave selectedPositions2, toggling with the checkbox.
        if (books[position - 1].syncState == 10) {
            if (selectedPositions2.contains(position)) {
                selectedPositions2.remove(position)
            } else {
                selectedPositions2.add(position)
            }
        }
        // Same non-null listener requirement as in updateSelectionState.
        listener!!.onSelectionChanged(selectedCount, selectedPositions2.isNotEmpty())
    }

    class FooterViewHolder(binding: ListItemBookFooterBinding) : RecyclerView.ViewHolder(binding.root)

    inner class CategoryHeaderViewHolder(binding: ListItemBookHeaderBinding) : RecyclerView.ViewHolder(binding.root),
        View.OnClickListener {
        val categoryView: TextViewDrawable = binding.tvCategory
        private val filterView: TextView = binding.tvFilter

        init {
            categoryView.setOnClickListener(this)
            filterView.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            // Both the category text and the filter text report the category's selectedPosition,
            // so the listener tells them apart only by the view.
            listener?.onCategoryClick(
                view,
                position = selectedCategory.selectedPosition
            )
        }
    }

    interface SelectionListener {
        fun onSelectionChanged(selectedCount: Int, uploadEnabled: Boolean)
        fun onCategoryClick(view: View, position: Int)
    }

    inner class BookViewHolder(binding: BookListItemBinding) : RecyclerView.ViewHolder(binding.root),
        View.OnClickListener, View.OnTouchListener {
        val coverImage: CoverImageView = binding.coverImage
        val nameView: TextView = binding.bookNameText
        val readTimeView: TextViewDrawable = binding.readTimeText
        val progressBar: CircleProgressBar = binding.progressBar
        val checkBox: CheckBox = binding.selectionCheckBox

        init {
            // The click goes to the progress bar, not the whole row; onClick relies on that to
            // cast the view.
            progressBar.setOnClickListener(this)
            itemView.setOnTouchListener(this)
        }

        /**
         * 如果 visible==true 设置进度条颜色，进度，背景
         */
        fun updateProgressState(
            visible: Boolean, status: Int? = null,
            background: Int? = null, progress: Int? = null, invalidate: Boolean? = null
        ) {
            // 设置 visible 状态
            progressBar.setVisible(visible)
            // Hiding also drops any cover dimming left from an earlier status.
            if (!visible) {
                coverImage.clearColorFilter()
                return
            }
            // 设置加载状态
            progressBar.status = status!!
            // invalidate 刷新视图
            if (invalidate != null && !invalidate) {
                progressBar.postInvalidate()
            }
            // 被下载状态遮罩
            if (status == 5 || status == 7
                && background == R.drawable.shape_bg_download
            ) {
                if (coverImage.colorFilter == null) {
                    coverImage.setColorFilter(ContextColors.getColor(mContext, SharedR.color.half_transparent))
                }
            } else {
                if (coverImage.colorFilter != null) {
                    coverImage.clearColorFilter()
                }
            }
            // 设置进度背景
            if (status != 7 && background != null) {
                progressBar.background = ContextColors.getDrawable(mContext, background)
            }
            // 设置进度
            if (status == 7 && progressBar.needsInvalidate()) {
                progressBar.postInvalidate()
            }
            // Progress is written only when it differs, e.g. 0 replaces 40 but 0 over 0 does
            // nothing.
            if (progress != null && progressBar.progress != progress) {
                progressBar.progress = progress
            }
        }

        override fun onClick(view: View) {
            // In selection mode tapping the bar toggles the checkbox, which triggers
            // onCheckChanged through its listener.
            if (isSelectionMode()) {
                checkBox.isChecked = !checkBox.isChecked
            } else if (ClickGuard.isNotDoubleClick()) {
                // The tag was set during binding to the book index, not the adapter position.
                val position = view.tag as Int
                val progressBar = view as CircleProgressBar
                val status = progressBar.status
                if (getBookAt(position) != null) {
                    val taskMap = bookLibManager.loadTasks
                    // An existing task for this guid means a transfer is already running, so a
                    // second one is not started.
                    if (taskMap[getBookAt(position)!!.guid] != null) {
                        Logger.debug("书架下载, 任务已经存在，忽略")
                        return
                    }
                }
                startBookTask(this, status, position, progressBar)
            }
        }

        override fun onTouch(v: View, event: MotionEvent): Boolean {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> coverImage.setAlpha(0.7f)
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> coverImage.setAlpha(1.0f)
            }
            // Returning false lets the click still reach the row; the cover is only dimmed to 0.7
            // while pressed and restored on up or cancel.
            return false
        }
    }

    private inner class SearchFilter : Filter() {

        /**
         * Runs on the Filter's worker thread; the manager does the real filtering and keeps the
         * outcome itself.
         */
        override fun performFiltering(constraint: CharSequence): FilterResults {
            val filterResults = FilterResults()

            // 1. 构造过滤条件
            val keyword = constraint.toString()
            val bookGuidSet = selectedCategory.bookGuidSet ?: emptySet()
            // The -1 position is the uncategorized entry, so the filter is told to match books
            // with no category.
            val isUncategorized = selectedCategory.selectedPosition == -1

            // 2. 只执行过滤
            bookLibManager.applyFilter(
                keyword,
                null,
                bookGuidSet,
                isUncategorized
            )

            // 3. 返回空的结果
            filterResults.values = emptyList<ShelfBook>()
            return filterResults
        }

        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            // 通知数据变化
            notifyDataSetChanged()
        }
    }

}
