/*
 * Shows the books the user has been reading and keeps each row's download button in step with
 * download events. On view creation it resets the book list manager's lists. It then keeps at most
 * five books from the manager's sorted list that have a nonzero last read time, and builds or
 * updates the adapter with them. The host context must be both a CloudShelfListener and a
 * MainActivity; clicks, long presses, uploads and the no-file dialog report to it through the
 * callback set in onAttach. Progress, completion and error calls find the row by guid, then either
 * restyle its bound view holder in place or ask the adapter to rebind that row.
 */
package app.bookshelf

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.category.OnReadAdapter
import app.databinding.OnReadBinding
import app.di.component.FragmentComponentBuilder
import app.di.component.ViewerInjector
import app.dialog.AlertMessageDialog
import app.listener.BookItemListener
import app.listener.CloudShelfListener
import app.listener.ItemTouchListener
import logging.Logger
import com.google.gson.Gson
import com.beldedex.neatreader.core.datautils.BookListManager
import com.beldedex.neatreader.core.datautils.BookProgressSync
import com.beldedex.neatreader.r2.main.NeatApplication
import com.beldedex.neatreader.model.BookLoadTask
import com.beldedex.neatreader.model.ShelfBook
import com.beldedex.neatreader.r2.nrshared.R
import com.beldedex.neatreader.r2.ui.MainActivity
import com.beldedex.neatreader.utils.LogUtils
import com.beldedex.neatreader.utils.SharedPreferenceHelper
import dialog.InsetsFragment
import javax.inject.Inject

class OnReadFragment : InsetsFragment(), BookItemListener, View.OnClickListener {
    /**
     * Non-null only between onCreateView and onDestroyView; uses go through safe calls or come
     * after a null check, so calls made after the view is gone change nothing.
     */
    private var binding: OnReadBinding? = null
    /**
     * Set in onAttach and cleared in onDestroyView; while it is null, clicks, long presses,
     * uploads and dialog touches do nothing.
     */
    private var callback: CloudShelfListener? = null
    /**
     * Built by the first initOnReadList call; findPositionByGuid and the download handlers read it
     * directly, so they rely on the list having been built.
     */
    private lateinit var onReadAdapter: OnReadAdapter
    private lateinit var mActivity: MainActivity
    /**
     * Kept so isPositionVisible can ask which adapter positions are on screen.
     */
    private lateinit var linearLayoutManager: LinearLayoutManager

    /**
     * The injected fields are filled by createComponent().inject(this) at the start of onAttach,
     * before onViewCreated reads bookLibManager.
     */
    @Inject
    lateinit var bookLibManager: BookListManager

    @Inject
    lateinit var sharedPreferenceHelper: SharedPreferenceHelper

    @Inject
    lateinit var dataUtils: BookProgressSync

    @Inject
    lateinit var gson: Gson

    /** 创建依赖注入组件 */
    private fun createComponent(): ViewerInjector {
        return FragmentComponentBuilder.builder()
            .baseComponent(NeatApplication.from(context).baseComponent)
            .build()
    }

    /**
     * Callers must make sure binding is non-null, because the empty view is passed with binding!!;
     * refreshOnReadList checks this first.
     */
    private fun initOnReadList(list: MutableList<ShelfBook>) {
        // The first call for each view builds the adapter and wires the RecyclerView. Every later
        // call only swaps the data through updateBooks.
        if (!this::onReadAdapter.isInitialized || binding?.rvOnRead?.adapter == null) {
            // The adapter is handed the given list and the manager; later refreshes replace its
            // data through updateBooks instead of making a new adapter.
            onReadAdapter = OnReadAdapter(bookLibManager, requireContext(), list)
            linearLayoutManager = LinearLayoutManager(requireContext())
            binding?.rvOnRead?.layoutManager = linearLayoutManager
            binding?.rvOnRead?.adapter = onReadAdapter
            onReadAdapter.setBookActionListener(this)
            binding?.rvOnRead?.setmEmptyView(binding!!.llOnReadEmpty)
        } else {
            onReadAdapter.updateBooks(list)
        }
    }

    /**
     * 加载准备在阅读中的书籍
     */
    private fun loadLocalBooks() {
        Logger.debug("获取图书, 加载本地图书")
        // The title bar spinner shows while the manager reports the server data as not loaded, and
        // hides otherwise.
        showLoading(!bookLibManager.isServerLoaded)
        // The lists are reset before refreshOnReadList reads sortedTotalBooks from the manager.
        bookLibManager.resetLists()
        refreshOnReadList()
    }

    // 显示提示无文件的 Dialog
    private fun showNoBookDialog(guid: String, sync: Boolean, position: Int) {
        val diag = AlertMessageDialog.newInstance("NO_BOOK_DIALOG")
        diag.showDialog(parentFragmentManager, "NO_BOOK_DIALOG")

        diag.listener = object : ItemTouchListener {

            override fun onItemTouch(view: View, code: Int) {
                // The fragment's callback is read when the dialog is touched, not when it is
                // shown, so a touch after onDestroyView does nothing.
                val callback = callback ?: return
                // The built book carries only the guid and sync flag and is sent with code 6 and
                // the row position; the touched view and its code are ignored.
                val shelfBook = ShelfBook.ShelfBookBuilder().setGuid(guid).setSync(sync).build()
                callback.onGroupItemChanged(shelfBook, 6, position)
            }
        }
    }

    /**
     * 刷新阅读中列表
     */
    private fun refreshOnReadList() {
        // Returns early once the view is destroyed, so status updates that arrive later build
        // nothing.
        if (binding == null) {
            return
        }
        // Every element is cast to ShelfBook; an element of another type would throw
        // ClassCastException.
        val totalBooksList = bookLibManager.sortedTotalBooks
        val readList = arrayListOf<ShelfBook>()
        // 最多取 5 本有阅读记录的书
        for (i in totalBooksList.indices) {
            // The loop does not break, it only skips. Example: eight sorted books whose last read
            // times are t,0,t,t,t,t,t,t give indices 0,2,3,4,5, and the rest are skipped once five
            // are held. The order follows sortedTotalBooks.
            if (readList.size == 5 ||
                (totalBooksList[i] as ShelfBook).lastReadTime == 0L
            ) {
                continue
            }
            readList.add(totalBooksList[i] as ShelfBook)
        }
        initOnReadList(readList)
    }

    override fun onBookLoadItemLongClick(
        view: View,
        position: Int,
        book: Any,
        category: Int,
        bookLoadTask: BookLoadTask
    ): Boolean {
        // The load task is stored under the book's guid5 only when the callback accepts the long
        // press; book must then be a ShelfBook.
        var result = false
        if (callback != null) {
            result = callback!!.onItemChecked(book, category)
        }
        if (result) {
            bookLibManager.putLoadTask(bookLoadTask, (book as ShelfBook).guid5)
        }
        return result
    }

    /**
     * Registered only on the library navigation text in onViewCreated; it asks the host to switch
     * to tab 1.
     */
    override fun onClick(v: View) {
        if (callback != null) {
            callback!!.switchTab(1)
        }
    }

    // 根据 guid 查找书籍在列表中的位置
    fun findPositionByGuid(bookGuid: String): Int {
        // Linear scan of the adapter's books by guid5 that returns the first match. The index is
        // used as the adapter position, and -1 means the book is not in the list.
        for (i in 0 until onReadAdapter.getReadTimeBooks().size) {
            if ((onReadAdapter.getReadTimeBooks()[i] as ShelfBook).guid5 == bookGuid) {
                return i
            }
        }
        return -1
    }

    /** 根据position获取对应的ViewHolder */
    fun findViewHolderAt(position: Int): RecyclerView.ViewHolder? {
        // Returns null when the view is destroyed or no holder is bound at that position.
        return binding?.rvOnRead?.findViewHolderForAdapterPosition(position)
    }

    // 检查指定位置是否在可视范围内
    fun isPositionVisible(position: Int): Boolean {
        // When nothing is shown, both ends are RecyclerView.NO_POSITION (-1); callers reject -1
        // before calling, so no row then counts as visible.
        val firstVisible = linearLayoutManager.findFirstVisibleItemPosition()
        val lastVisible = linearLayoutManager.findLastVisibleItemPosition()
        return position in firstVisible..lastVisible
    }

    /** 处理状态码的逻辑 */
    fun handleStatusCode(jobState: Int) {
        // States -2 and -1 change nothing, and 5 runs the full reload with its reset and loading
        // indicator. Every other state rebuilds the list from the manager's current data.
        when (jobState) {
            -2, -1 -> { /* 忽略这两种状态 */ }
            5 -> loadLocalBooks()
            else -> refreshOnReadList()
        }
    }

    fun showLoading(loading: Boolean) {
        Logger.debug("获取图书, ${if (loading) "show loading" else "hide loading"}")
        binding?.viewTitleBar?.setLoadingVisible(loading)
    }

    fun onDownloadComplete(bookGuid: String, jobState: Int) {
        // The task map is keyed by book guid and may have no entry, so the log line reads the name
        // with a safe call.
        val loadTask = bookLibManager.loadTasks[bookGuid]
        LogUtils.log("下载测试", "updateComplete ${loadTask?.bookName}")

        val position = findPositionByGuid(bookGuid)
        // Nothing happens unless the book is in the list and has a load task.
        if (position == -1 || loadTask == null) return

        // 更新数据模型
        if (loadTask.isComplete) {
            (onReadAdapter.getReadTimeBooks()[position] as ShelfBook).setSyncState(10)
        }

        // Visible rows are restyled directly through their holder. The header holder exposes
        // fields and the book holder getters, and each has its own drawable. If a visible position
        // has no bound holder, nothing is changed.
        if (isPositionVisible(position)) {
            when {
                // Completed downloads show the continue label in white without a right drawable;
                // otherwise the need-download label is shown in picton blue with a right drawable.
                loadTask.isComplete -> {
                    // 更新按钮状态为续读
                    findViewHolderAt(position)?.let { holder ->
                        when (holder) {
                            is OnReadAdapter.HeaderViewHolder -> {
                                onReadAdapter.buttonOptJog(
                                    holder.progressButton,
                                    holder.timeView,
                                    true,
                                    getString(R.string.on_read_continue),
                                    R.color.white,
                                    com.beldedex.neatreader.r2.main.R.drawable.selector_progress_btn_continue_on_read_header,
                                    drawableRight = false
                                )
                            }
                            is OnReadAdapter.BookViewHolder -> {
                                onReadAdapter.buttonOptJog(
                                    holder.getProgressButton(),
                                    holder.getTimeView(),
                                    true,
                                    getString(R.string.on_read_continue),
                                    R.color.white,
                                    com.beldedex.neatreader.r2.main.R.drawable.selector_progress_btn_continue_on_read,
                                    drawableRight = false
                                )
                            }
                        }
                    }
                }
                else -> {
                    // 更新按钮状态为需要下载
                    findViewHolderAt(position)?.let { holder ->
                        when (holder) {
                            is OnReadAdapter.HeaderViewHolder -> {
                                onReadAdapter.buttonOptJog(
                                    holder.progressButton,
                                    holder.timeView,
                                    true,
                                    getString(R.string.need_download),
                                    R.color.picton_blue,
                                    com.beldedex.neatreader.r2.main.R.drawable.selector_progress_btn_download_on_read_header,
                                    drawableRight = true
                                )
                            }
                            is OnReadAdapter.BookViewHolder -> {
                                onReadAdapter.buttonOptJog(
                                    holder.getProgressButton(),
                                    holder.getTimeView(),
                                    true,
                                    getString(R.string.need_download),
                                    R.color.picton_blue,
                                    com.beldedex.neatreader.r2.main.R.drawable.selector_progress_btn_download_on_read,
                                    drawableRight = true
                                )
                            }
                        }
                    }
                }
            }
        } else {
            // Off-screen rows are left for the adapter to rebind from the model.
            refreshItemOnUi(position)
        }
    }

    fun onDownloadError(bookGuid: String, jobState: Int) {
        // Unlike completion, no load task is looked up here, and the time view is not passed on.
        val position = findPositionByGuid(bookGuid)
        Logger.info("下载测试, updateError")
        if (position == -1) return

        if (isPositionVisible(position)) {
            findViewHolderAt(position)?.let { holder ->
                when (holder) {
                    is OnReadAdapter.HeaderViewHolder -> {
                        onReadAdapter.buttonOptJog(
                            holder.progressButton,
                            enable = true,
                            text = getString(R.string.need_download),
                            textColor = R.color.picton_blue,
                            drawableType = com.beldedex.neatreader.r2.main.R.drawable.selector_progress_btn_download_on_read_header
                        )
                    }
                    is OnReadAdapter.BookViewHolder -> {
                        onReadAdapter.buttonOptJog(
                            holder.getProgressButton(),
                            enable = true,
                            text = getString(R.string.need_download),
                            textColor = R.color.picton_blue,
                            drawableType = com.beldedex.neatreader.r2.main.R.drawable.selector_progress_btn_download_on_read
                        )
                    }
                }
            }
        } else {
            refreshItemOnUi(position)
        }
    }

    /** 公共的刷新UI逻辑 */
    fun refreshItemOnUi(position: Int) {
        // The notify is posted to the UI thread through the activity; if the fragment is detached,
        // activity is null and the update is dropped. Payload 0 asks for a partial rebind of that
        // row.
        activity?.runOnUiThread {
            onReadAdapter.notifyItemChanged(position, 0)
        }
    }

    override fun onAttach(context: Context) {
        // Injection runs before super.onAttach so the fields are ready for the later lifecycle
        // calls. A host that is not both a CloudShelfListener and a MainActivity throws
        // ClassCastException here.
        createComponent().inject(this)
        super.onAttach(context)
        callback = context as CloudShelfListener
        mActivity = context as MainActivity
    }

    /**
     * Selection needs no handling in this list.
     */
    override fun onItemSelected(view: View, position: Int) {

    }

    fun updateProgress(percent: Int, bookGuid: String, category: Int) {
        val position = findPositionByGuid(bookGuid)
        if (position == -1) return

        // Only visible rows show progress; off-screen rows are neither restyled nor rebound. The
        // button is disabled and greyed while the given percent is shown.
        if (isPositionVisible(position)) {
            findViewHolderAt(position)?.let { holder ->
                when (holder) {
                    is OnReadAdapter.HeaderViewHolder -> {
                        onReadAdapter.buttonOptJog(
                            holder.progressButton,
                            enable = false,
                            textColor = R.color.gray19,
                            progress = percent
                        )
                    }
                    is OnReadAdapter.BookViewHolder -> {
                        onReadAdapter.buttonOptJog(
                            holder.getProgressButton(),
                            enable = false,
                            textColor = R.color.gray19,
                            progress = percent
                        )
                    }
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = OnReadBinding.inflate(inflater, container, false)
        // requireNotNull throws right away if inflation left binding null, instead of returning a
        // null root.
        return requireNotNull(binding).root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs on every view creation, so returning to the fragment reloads and reapplies the
        // five-book filter.
        loadLocalBooks()
        binding?.tvOnReadNavBookLib?.setOnClickListener(this)
    }

    override fun onDestroyView() {
        // The callback is cleared along with binding and is set again only in onAttach.
        callback = null
        binding = null
        super.onDestroyView()
    }

    override fun onBookLoadItemClick(
        view: View,
        position: Int,
        book: Any,
        category: Int,
        bookLoadTask: BookLoadTask
    ): Boolean {
        // Returns false for every item click.
        return false
    }

    override fun onBookDetailsEdited(
        view: View,
        position: Int,
        bookGuid: String,
        coverPath: String?,
        synced: Boolean,
        fileType: Int
    ) {
        Logger.info("activity生命周期测试, onReadClick")
        if (callback != null){
            // When the callback reports the upload did not start, the no-file dialog is shown for
            // the same guid and position.
            val isStarted = callback!!.onUploadStarted(bookGuid, coverPath, synced, fileType)
            // When the callback reports the upload did not start, the no-file dialog is shown.
            // synced is passed on as the sync flag.
            if (!isStarted) {
                showNoBookDialog(bookGuid, synced, position)
            }
        }
    }

    companion object Factory {
        private const val TAG = "OnRead测试"
        const val MAX_ON_READ_COUNT = 6

        /**
         * Attaches an empty argument bundle, so arguments is non-null but holds no keys.
         */
        fun createInstance(): OnReadFragment {
            val args = Bundle()
            val fragment = OnReadFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
