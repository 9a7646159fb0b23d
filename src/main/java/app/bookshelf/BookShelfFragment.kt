package app.bookshelf

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.Parcelable
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.category.BookListAdapter
import app.databinding.FragmentBookShelfBinding
import app.di.component.FragmentComponent
import app.dialog.AlertMessageDialog
import app.dialog.BottomActionDialog
import app.dialog.BottomOptionsDialog
import app.dialog.CategoryPickerDialog
import app.dialog.ConfirmActionDialog
import app.dialog.FilterDialogFragment
import app.listener.BookItemListener
import app.listener.CloudShelfListener
import app.listener.ItemTouchListener
import com.beldedex.neatreader.core.datautils.BookListManager
import com.beldedex.neatreader.core.datautils.BookProgressSync
import com.beldedex.neatreader.core.datautils.BookReaderFacade
import com.beldedex.neatreader.model.BookLoadTask
import com.beldedex.neatreader.model.CategoryNode
import com.beldedex.neatreader.model.JsonListHelper
import com.beldedex.neatreader.model.SelectedCategory
import com.beldedex.neatreader.model.ShelfBook
import com.beldedex.neatreader.r2.main.NeatApplication
import com.beldedex.neatreader.r2.main.R
import com.beldedex.neatreader.r2.ui.CategoryManageActivity
import com.beldedex.neatreader.r2.view.BookSearchView
import com.beldedex.neatreader.utils.BookUtils
import com.beldedex.neatreader.utils.SharedPreferenceHelper
import com.bumptech.glide.Glide
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.Gson
import dialog.InsetsFragment
import kotlin.jvm.internal.Ref
import logging.ErrorLogger
import logging.Logger
import rx.DownloadManager
import javax.inject.Inject

/**
 * Dismisses the dialog once the sheet is dragged or flung fully hidden.
 */
class BottomSheetDismissCallback(private val dialog: DialogFragment) : BottomSheetBehavior.BottomSheetCallback() {
	override fun onStateChanged(bottomSheet: View, newState: Int) {
		if (newState == BottomSheetBehavior.STATE_HIDDEN) {
			dialog.dismiss()
		}
	}
	override fun onSlide(bottomSheet: View, slideOffset: Float) { }
}

/**
 * Sets the flag when a scroll starts settling and acts on it at idle. A drag that stops without a
 * fling never triggers the idle call.
 */
class ChapterScrollListener(private val scrolled: Ref.BooleanRef, private val owner: BookShelfFragment) : RecyclerView.OnScrollListener() {
	override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
		super.onScrollStateChanged(recyclerView, newState)
		when (newState) {
			RecyclerView.SCROLL_STATE_IDLE -> {
				// Skipped while the activity is finishing.
				if (scrolled.element) owner.activity?.takeIf { !it.isFinishing }?.let {
					Glide.with(it).resumeRequests()
				}
				scrolled.element = false
			}
			RecyclerView.SCROLL_STATE_SETTLING -> {
				scrolled.element = true
				owner.context?.let {
					Glide.with(it).pauseRequests()
				}
			}
		}
	}
}

/**
 * The shelf tab: every book of the library (local and cloud-only) in the selected category, with
 * search, sort/filter, pull to refresh and batch management. The host activity carries out what
 * needs it (opening, transfers, deletes, adding books) through CloudShelfListener and reports the
 * results back through the public methods below.
 */
class BookShelfFragment : InsetsFragment(), BookItemListener, BookListAdapter.SelectionListener,
    BookSearchView.SearchListener, AppBarLayout.OnOffsetChangedListener {

    @Inject
    lateinit var bookLibManager: BookListManager

    @Inject
    lateinit var bookReaderFacade: BookReaderFacade

    @Inject
    lateinit var spHelper: SharedPreferenceHelper

    @Inject
    lateinit var gson: Gson

    @Inject
    lateinit var bookProgressSync: BookProgressSync

    @Inject
    lateinit var reportManager: ErrorLogger

    private var binding: FragmentBookShelfBinding? = null
    private var listener: CloudShelfListener? = null
    private var bookListAdapter: BookListAdapter? = null
    private var actionDialog: BottomActionDialog? = null
    private var popupMenu: PopupMenu? = null

    /** Batch management: rows carry check boxes and the bottom action bar is shown. */
    private var batchMode = false

    override fun onAttach(context: Context) {
        FragmentComponent.builder()
            .baseComponent(NeatApplication.from(context).baseComponent)
            .build()
            .injectBookShelf(this)
        super.onAttach(context)
        // The host must implement CloudShelfListener (MainActivity does).
        listener = context as CloudShelfListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentBookShelfBinding.inflate(inflater, container, false)
        return requireNotNull(binding).root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = requireNotNull(binding)
        val selected = bookLibManager.loadBooksForSelection(requireContext(), "")
        val adapter = BookListAdapter(requireContext(), bookLibManager, isLoggedIn(), selected)
        adapter.setCallbacks(this, this)
        bookListAdapter = adapter

        binding.bookListView.layoutManager = LinearLayoutManager(requireContext())
        binding.bookListView.adapter = adapter
        binding.bookListView.addOnScrollListener(ChapterScrollListener(Ref.BooleanRef(), this))
        binding.bookListView.addOnItemTouchListener(RowGestures(binding.bookListView))

        binding.bookSearchView.subscribeSearch(BookSearchView.TAG_SEARCH_BOOKSHELF)
        binding.bookSearchView.setSearchListener(this)

        binding.libRefreshLayout.setEnableLoadMore(false)
        binding.libRefreshLayout.setOnRefreshListener { onPullToRefresh() }
        binding.appBar.addOnOffsetChangedListener(this)

        binding.addButton.setOnClickListener { showAddOptions() }
        binding.addButton.setOnLongClickListener {
            showPopupMenu(it)
            true
        }
        setLoading(isLoggedIn() && !bookLibManager.isServerLoaded)
    }

    override fun onDestroyView() {
        DownloadManager.getInstance().removeDisposable(BookSearchView.TAG_SEARCH_BOOKSHELF)
        actionDialog?.dismissDialog()
        actionDialog = null
        batchMode = false
        dismissPopupMenu()
        bookListAdapter = null
        binding = null
        super.onDestroyView()
    }

    override fun onDetach() {
        listener = null
        super.onDetach()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            exitBatchMode()
            dismissPopupMenu()
            binding?.bookSearchView?.clearSearchFocus()
        } else {
            reloadShelf()
        }
    }

    /** Back press: leaves batch management first. */
    override fun shouldApplyInsets(): Boolean {
        if (batchMode) {
            exitBatchMode()
            return true
        }
        return false
    }

    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        // Pull to refresh only while the app bar is fully expanded and outside batch management.
        binding?.libRefreshLayout?.setEnableRefresh(verticalOffset == 0 && !batchMode)
    }

    // ---------------------------------------------------------------- calls from MainActivity

    fun stopRefreshing() {
        binding?.libRefreshLayout?.finishRefresh()
    }

    fun setLoading(loading: Boolean) {
        binding?.loadingProgress?.visibility = if (loading) View.VISIBLE else View.GONE
    }

    fun dismissPopupMenu() {
        popupMenu?.dismiss()
        popupMenu = null
    }

    fun refreshList() = reloadShelf()

    /**
     * A change of the book lists. 10: the cloud-only book at display index [pos] was removed from
     * the cloud; 11: the book at [pos] lost its cloud copy; 12: the book [guid] left the shelf;
     * 13: the book [guid] changed state. Every other code (a load, refresh, import or account
     * change finished) reloads the shelf from the manager.
     */
    fun notifyBookListChanged(code: Int, guid: String?, pos: Int) {
        Logger.debug("书架刷新, code = %s, guid = %s, pos = %s", code, guid, pos)
        val adapter = bookListAdapter ?: return
        val books = bookLibManager.displayBooks
        when (code) {
            10 -> if (pos in books.indices) adapter.removeBookItem(pos)
            11 -> if (pos in books.indices) adapter.notifyItemChanged(pos + 1)
            12 -> {
                val index = books.indexOfFirst { it.guid == guid }
                if (index != -1) adapter.removeBookItem(index)
            }
            13 -> {
                val row = findRow(guid)
                if (row != -1) adapter.notifyItemChanged(row)
            }
            else -> {
                stopRefreshing()
                setLoading(false)
                reloadShelf()
            }
        }
    }

    /** A transfer failed (5 download, 6 upload): the row shows its download/upload button again. */
    fun onTransferFailed(guid: String, result: Int) {
        showTransferButton(findRow(guid), result)
    }

    /**
     * A transfer ended; its task tells whether it succeeded. A finished download is already marked
     * local (10) by the activity; a finished upload marks the book synced here.
     */
    fun onTransferComplete(guid: String, format: Int) {
        val row = findRow(guid)
        if (row == -1) return
        val task = bookLibManager.loadTasks[guid]
        if (task != null && task.isComplete) {
            val book = bookLibManager.displayBooks[row - 1]
            if (format == 6) book.markSynced(book.ossAddress)
            val holder = bookHolderAt(row)
            if (holder != null) holder.updateProgressState(false) else bookListAdapter?.notifyItemChanged(row)
        } else {
            showTransferButton(row, format)
        }
    }

    fun updateProgress(progress: Int, guid: String, format: Int) {
        val row = findRow(guid)
        if (row == -1 || !isLoggedIn()) return
        bookHolderAt(row)?.updateProgressState(true, 7, transferBackground(format), progress)
    }

    /**
     * The category management screen closed: 1000 = the selected category was deleted (the shelf
     * falls back to all books), 2000 = it was edited. The selection (id, position, name) is read
     * back from the preferences, which also hold its colour.
     */
    fun onCategoryChanged(resultCode: Int, category: Triple<String, Int, String>?) {
        Logger.info("分类管理, 结果 %s: %s", resultCode, category)
        if (resultCode == CategoryManageActivity.RESULT_DELETE) bookLibManager.saveCategory("", SelectedCategory.ALL_BOOK)
        reloadShelf()
    }

    /** The server's categories arrived: the header follows the selected category's new name/colour. */
    fun updateCategories(categories: List<CategoryNode>) {
        val adapter = bookListAdapter ?: return
        val current = adapter.selectedCategory
        if (current.selectedPosition < 0) return
        val index = categories.indexOfFirst { it.guid == current.categoryId }
        if (index == -1) return
        val node = categories[index]
        adapter.setCategory(SelectedCategory.create(requireContext(), node.guid, node.name, node.color, index, node.bookGuidSet))
        adapter.notifyItemChanged(0)
    }

    // ---------------------------------------------------------------- adapter callbacks

    /** Upload tap (status 6) on a local book. */
    override fun onBookLoadItemClick(v: View, position: Int, presenter: Any, action: Int, task: BookLoadTask): Boolean {
        val book = presenter as ShelfBook
        val started = listener?.onTagChanged(book.guid, book) ?: false
        if (started) bookLibManager.putLoadTask(task, book.guid)
        return started
    }

    /** Download tap (status 5) on a cloud-only book; action 7 tells the service it is a shelf book. */
    override fun onBookLoadItemLongClick(v: View, position: Int, presenter: Any, action: Int, task: BookLoadTask): Boolean {
        val book = presenter as ShelfBook
        val started = listener?.onItemChecked(book, action) ?: false
        if (started) bookLibManager.putLoadTask(task, book.guid)
        return started
    }

    /** The shelf rows have no item menu. */
    override fun onItemSelected(v: View, position: Int) {
    }

    /** Opens the book at display index [position]; a missing file offers to remove it. */
    override fun onBookDetailsEdited(v: View, position: Int, bookGuid: String, coverPath: String?, synced: Boolean, fileType: Int) {
        val opened = listener?.onUploadStarted(bookGuid, coverPath, synced, fileType) ?: return
        if (!opened) {
            val dialog = AlertMessageDialog.newInstance(AlertMessageDialog.TAG_NO_BOOK)
            dialog.showDialog(parentFragmentManager, AlertMessageDialog.TAG_NO_BOOK)
            dialog.listener = ItemTouchListener { _, _ ->
                val book = ShelfBook.ShelfBookBuilder().setGuid(bookGuid).setSync(synced).build()
                listener?.onGroupItemChanged(book, 6, position)
            }
        }
    }

    override fun onSelectionChanged(selectedCount: Int, uploadEnabled: Boolean) {
        binding?.bookSearchView?.setSelectedCount("${getString(R.string.selected_count)} $selectedCount")
        actionDialog?.setButtonsEnabled(selectedCount > 0, uploadEnabled)
    }

    /** Header taps: the filter text opens sort/filter, the category title opens the picker. */
    override fun onCategoryClick(view: View, position: Int) {
        if (batchMode) return
        if (view.id == R.id.tv_filter) showFilterDialog() else showCategoryPicker(position, false)
    }

    // ---------------------------------------------------------------- search view

    override fun onSearchTextChanged(content: String) {
        activity?.runOnUiThread { bookListAdapter?.filter?.filter(content) }
    }

    override fun onEditClick(view: View) {
        when (view.id) {
            R.id.tv_edit_cancel -> exitBatchMode()
            R.id.tv_edit_select_all -> bookListAdapter?.updateSelectionState()
        }
    }

    // ---------------------------------------------------------------- shelf actions

    private fun isLoggedIn() = spHelper.userToken != null

    /** Rebuilds the display list for the saved category, filters and search text. */
    private fun reloadShelf() {
        val adapter = bookListAdapter ?: return
        val keyword = binding?.bookSearchView?.getSearchContent()?.trim() ?: ""
        adapter.setCategory(bookLibManager.loadBooksForSelection(requireContext(), keyword))
        adapter.setEditMode(isLoggedIn())
        adapter.notifyDataSetChanged()
    }

    private fun onPullToRefresh() {
        if (isLoggedIn()) {
            listener?.onCancel()
        } else {
            stopRefreshing()
            reloadShelf()
        }
    }

    /** The adapter row of the book [guid] (display index + 1), or -1. */
    private fun findRow(guid: String?): Int {
        val index = bookLibManager.displayBooks.indexOfFirst { it.guid == guid }
        return if (index == -1) -1 else index + 1
    }

    private fun bookHolderAt(row: Int): BookListAdapter.BookViewHolder? =
        binding?.bookListView?.findViewHolderForAdapterPosition(row) as? BookListAdapter.BookViewHolder

    private fun transferBackground(format: Int) =
        if (format == 5) R.drawable.shape_bg_download else R.drawable.shape_bg_upload

    private fun showTransferButton(row: Int, format: Int) {
        if (row == -1 || !isLoggedIn()) return
        val holder = bookHolderAt(row)
        if (holder != null) holder.updateProgressState(true, format, transferBackground(format), 0)
        else bookListAdapter?.notifyItemChanged(row)
    }

    private fun showAddOptions() {
        if (batchMode) return
        val dialog = BottomOptionsDialog.newInstance()
        dialog.setCallback(ItemTouchListener { v, _ ->
            when (v.id) {
                R.id.tv_wifi_book -> listener?.onWifiTransferRequested()
                R.id.tv_import_local -> listener?.onAddBookRequested()
                R.id.tv_online_book -> listener?.onDismiss()
            }
        })
        dialog.showDialog(parentFragmentManager, TAG_ADD_BOOK)
    }

    private fun showPopupMenu(anchor: View) {
        dismissPopupMenu()
        popupMenu = PopupMenu(requireContext(), anchor).apply {
            inflate(R.menu.menu_book_lib_log)
            setOnMenuItemClickListener { item ->
                listener?.onPopMenuItemClick(item)
                true
            }
            show()
        }
    }

    private fun showFilterDialog() {
        val toolbarHeight = binding?.toolbar?.height ?: 0
        val dialog = FilterDialogFragment.newInstance(toolbarHeight, bookLibManager.filterFlags.copyOf())
        dialog.setListener(ItemTouchListener { _, flag ->
            // 0 and 1 pick the sort order, 3 toggles hiding cloud-only books.
            bookLibManager.updateFilterFlag(flag, flag == 3)
            reloadShelf()
        })
        dialog.showDialog(parentFragmentManager, TAG_FILTER)
    }

    /**
     * The picker lists All books (row 0), Uncategorized (row 1) and the categories (row n =
     * category n - 2). In batch management a row moves the selected books; otherwise it selects
     * the shelf's category. The manage title goes to category management.
     */
    private fun showCategoryPicker(selectedPosition: Int, moveBooks: Boolean) {
        val categories = spHelper.bookCategoryList
        val dialog = CategoryPickerDialog.newInstance(ArrayList<Parcelable>(categories), selectedPosition)
        dialog.listener = ItemTouchListener { v, pos ->
            dialog.dismissDialog()
            if (v.id == R.id.rv_category_select) {
                if (moveBooks) moveSelectedBooks(categories, pos) else selectCategory(categories, pos)
            } else {
                exitBatchMode()
                listener?.onPageChanged(v, pos)
            }
        }
        dialog.showDialog(parentFragmentManager, TAG_CATEGORY_PICKER)
    }

    private fun selectCategory(categories: List<CategoryNode>, row: Int) {
        val adapter = bookListAdapter ?: return
        when (val index = row - 2) {
            SelectedCategory.ALL_BOOK ->
                adapter.updateCategory("", index, getString(R.string.all_book), index, null)
            SelectedCategory.UN_CATEGORY ->
                adapter.updateCategory("", index, getString(R.string.un_category), index,
                    categories.flatMap { it.bookGuidSet ?: emptySet() }.toSet())
            else -> categories.getOrNull(index)?.let {
                adapter.updateCategory(it.guid, index, it.name, it.color, it.bookGuidSet)
            }
        }
        reloadShelf()
    }

    /**
     * Puts the selected books into the category of picker row [row], or out of every category for
     * Uncategorized, saves the categories and uploads them.
     */
    private fun moveSelectedBooks(categories: List<CategoryNode>, row: Int) {
        val guids = selectedBooks().map { it.guid }.toSet()
        val index = row - 2
        if (guids.isEmpty() || index == SelectedCategory.ALL_BOOK) return
        if (index == SelectedCategory.UN_CATEGORY) {
            categories.forEach { it.bookGuidSet?.removeAll(guids) }
        } else {
            val node = categories.getOrNull(index) ?: return
            val set = node.bookGuidSet ?: LinkedHashSet<String>().also { node.bookGuidSet = it }
            set.addAll(guids)
        }
        val json = JsonListHelper.toJsonString(categories, gson)
        val time = BookUtils.currentTimeMillis()
        spHelper.saveBookCategory(json, time)
        listener?.onSyncProgress(json, time)
        exitBatchMode()
        reloadShelf()
    }

    private fun selectedBooks(): List<ShelfBook> {
        val adapter = bookListAdapter ?: return emptyList()
        val books = bookLibManager.displayBooks
        return adapter.getSelectedPositionList().mapNotNull { books.getOrNull(it - 1) }
    }

    /**
     * Delete removes the local copy of every selected book: local-only books leave the shelf,
     * synced ones stay as cloud-only. Clear does the same for the synced books only.
     */
    private fun removeSelectedBooks(clearOnly: Boolean) {
        val books = selectedBooks().filter { if (clearOnly) it.syncState == 10 else it.syncState != 8 }
        exitBatchMode()
        books.forEach { listener?.onGroupItemChanged(it, 4, -1) }
    }

    private fun confirmRemoval(clearOnly: Boolean) {
        val dialog = ConfirmActionDialog.newInstance(clearOnly)
        dialog.setListener(ItemTouchListener { _, _ -> removeSelectedBooks(clearOnly) })
        dialog.showDialog(parentFragmentManager, TAG_CONFIRM)
    }

    private fun enterBatchMode() {
        val adapter = bookListAdapter ?: return
        if (batchMode) return
        batchMode = true
        binding?.bookSearchView?.clearSearchFocus()
        // Both calls take their flag inverted: true enters selection, false shows the edit controls.
        adapter.refreshBooks(true, true)
        binding?.bookSearchView?.setEditMode(false)
        binding?.libRefreshLayout?.setEnableRefresh(false)
        val dialog = BottomActionDialog.newInstance()
        dialog.setCallbacks(ItemTouchListener { v, _ ->
            when (v.id) {
                R.id.btn_batch_category -> showCategoryPicker(adapter.selectedCategory.selectedPosition, true)
                R.id.btn_batch_clear -> confirmRemoval(true)
                R.id.btn_batch_delete -> confirmRemoval(false)
            }
        }, DialogInterface.OnDismissListener { exitBatchMode() })
        dialog.showDialog(parentFragmentManager, TAG_BATCH)
        parentFragmentManager.executePendingTransactions()
        actionDialog = dialog
        onSelectionChanged(0, false)
    }

    private fun exitBatchMode() {
        if (!batchMode) return
        batchMode = false
        bookListAdapter?.refreshBooks(false, true)
        binding?.bookSearchView?.setEditMode(true)
        binding?.libRefreshLayout?.setEnableRefresh(true)
        actionDialog?.dismissDialog()
        actionDialog = null
    }

    /**
     * Row taps: a tap opens the book (or downloads a cloud-only one), in batch management it
     * toggles the row; a long press starts batch management.
     */
    private inner class RowGestures(private val list: RecyclerView) : RecyclerView.SimpleOnItemTouchListener() {
        private val detector = GestureDetector(list.context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                val holder = holderUnder(e) ?: return false
                onRowTapped(holder)
                return true
            }

            override fun onLongPress(e: MotionEvent) {
                if (holderUnder(e) != null) enterBatchMode()
            }
        })

        private fun holderUnder(e: MotionEvent): BookListAdapter.BookViewHolder? {
            val child = list.findChildViewUnder(e.x, e.y) ?: return null
            return list.getChildViewHolder(child) as? BookListAdapter.BookViewHolder
        }

        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
            detector.onTouchEvent(e)
            return false
        }
    }

    private fun onRowTapped(holder: BookListAdapter.BookViewHolder) {
        if (batchMode) {
            holder.checkBox.isChecked = !holder.checkBox.isChecked
            return
        }
        val index = holder.bindingAdapterPosition - 1
        val book = bookLibManager.displayBooks.getOrNull(index) ?: return
        if (book.syncState == 8) {
            // Cloud-only: the row's download button starts the transfer.
            if (holder.progressBar.visibility == View.VISIBLE) holder.progressBar.performClick()
            return
        }
        onBookDetailsEdited(holder.itemView, index, book.guid, book.coverPath, book.isSync, book.fileType)
    }

    companion object {
        private const val TAG_ADD_BOOK = "ADD_BOOK_DIALOG"
        private const val TAG_FILTER = "FILTER_DIALOG"
        private const val TAG_CATEGORY_PICKER = "CATEGORY_PICKER_DIALOG"
        private const val TAG_CONFIRM = "BATCH_CONFIRM_DIALOG"
        private const val TAG_BATCH = "BATCH_ACTION_DIALOG"

        fun newInstance(): BookShelfFragment {
            val fragment = BookShelfFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }
}
