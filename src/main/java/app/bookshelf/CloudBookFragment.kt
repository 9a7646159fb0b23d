/*
 * Shows the user's cloud bookshelf: a searchable list of cloud books, a storage-usage bar in the
 * toolbar, and per-row download status. loadCloudBooks asks MainActivity for categories and the
 * cloud list together. processCloudResponse merges the category data with local preferences, and
 * the observer in loadCloudBooks then fills the adapter from BookListManager.cloudBookList. The
 * host activity, reached as CloudShelfListener, receives selection, upload, sort and category-sync
 * events. It also calls back into the public methods here to redraw single rows as downloads
 * progress. Row lookups go through cached positions on each BookLoadTask, which
 * findCloudBookPosition checks against the current list before use.
 */
package app.bookshelf

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.Gson
import com.beldedex.neatreader.r2.apiclient.exception.ApiException
import com.beldedex.neatreader.core.datautils.BookListManager
import com.beldedex.neatreader.core.datautils.BookReaderFacade
import com.beldedex.neatreader.r2.main.NeatApplication
import com.beldedex.neatreader.r2.main.R
import com.beldedex.neatreader.r2.nrshared.utils.SizeConverter
import com.beldedex.neatreader.r2.view.BookSearchView
import com.beldedex.neatreader.r2.view.TextProgressBar
import com.beldedex.neatreader.model.BookLoadTask
import com.beldedex.neatreader.model.CategoryAndCloud
import com.beldedex.neatreader.model.CategoryResponse
import com.beldedex.neatreader.model.CloudBook
import com.beldedex.neatreader.model.CloudResponse
import com.beldedex.neatreader.r2.ui.MainActivity
import com.beldedex.neatreader.utils.CloudBookComparator
import com.beldedex.neatreader.utils.LogUtils
import com.beldedex.neatreader.utils.SharedPreferenceHelper
import com.beldedex.neatreader.utils.disableItemAnimations
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import app.account.AccountActions
import app.category.CloudBookAdapter
import app.databinding.FragmentCloudBinding
import app.di.component.CloudBookInjector
import app.di.component.TransferComponent
import app.di.module.CloudBookModule
import app.dialog.AlertMessageDialog
import app.dialog.BookRemoveDialog
import app.dialog.LoadingDialog
import app.listener.BookItemListener
import app.listener.CloudShelfListener
import app.listener.ItemTouchListener
import app.reader.util.ToastHelper
import logging.ErrorLogger
import rx.DownloadManager
import rx.ApiObserver as ResponseCallback
import decoration.DividerItemDecoration
import dialog.InsetsFragment
import io.reactivex.disposables.Disposable
import java.util.Collections
import javax.inject.Inject

class CloudBookFragment : InsetsFragment(), BookItemListener, AppBarLayout.OnOffsetChangedListener,
    BookSearchView.SearchListener {
    
    private lateinit var mActivity: MainActivity
    /**
     * Loading dialog shown while the cloud fetch is subscribed; onCloudLoadError dismisses it.
     */
    private var bookListFragment: LoadingDialog? = null
    
    @Inject
    lateinit var bookLibManager: BookListManager
    
    @Inject
    lateinit var cloudBookStore: BookReaderFacade
    
    @Inject
    lateinit var cloudListAdapter: CloudBookAdapter
    
    @Inject
    lateinit var spHelper: SharedPreferenceHelper
    
    @Inject
    lateinit var reportManager: ErrorLogger
    
    @Inject
    lateinit var gson: Gson
    
    @Inject
    lateinit var eventBus: AccountActions
    
    /**
     * Non-null only between onCreateView and onDestroyView, so every binding?. call after the view
     * is destroyed does nothing.
     */
    private var binding: FragmentCloudBinding? = null
    private lateinit var mToolBar: Toolbar
    private lateinit var appBarLayout: AppBarLayout
    private lateinit var cloudStorageBar: TextProgressBar
    private lateinit var bookSearchView: BookSearchView
    private lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var linearLayoutManager: LinearLayoutManager
    /**
     * The host activity as a listener; it is set in onAttach and again in onViewCreated, and
     * cleared in onDestroyView so late callbacks reach nothing.
     */
    private var cloudPresenter: CloudShelfListener? = null
    
    override fun onAttach(context: Context) {
        // Injection runs first, so the @Inject fields are set before any later lifecycle step uses
        // them.
        createInjector().inject(this)
        super.onAttach(context)
        // The host must implement CloudShelfListener and be a MainActivity, or these casts throw
        // ClassCastException.
        cloudPresenter = context as CloudShelfListener
        mActivity = context as MainActivity
    }
    
    private fun createInjector(): CloudBookInjector = TransferComponent.builder()
        .appComponent(NeatApplication.getInstance(context).baseComponent)
        .module(CloudBookModule(requireContext()))
        .build()
    
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // mToolBar is assigned in initViews during onViewCreated, which runs before
        // onActivityCreated, so the toolbar is ready here.
        initToolbar()
    }
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentCloudBinding.inflate(inflater, container, false)
        return requireNotNull(binding).root
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        cloudPresenter = requireContext() as CloudShelfListener
        initViews()
        initRecyclerView()
        // The list is fetched only on a fresh creation; a restored view instead resets the search
        // in onViewStateRestored.
        if (savedInstanceState == null) {
            loadCloudBooks()
        }
    }
    
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        if (savedInstanceState != null) {
            clearSearchContent()
        }
    }
    
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        LogUtils.log("fragment切换测试", "cloudFragment isHidden: $hidden")
        // Each time the fragment is shown again the list is refetched; when it is hidden the list
        // scrolls back to the top.
        if (!hidden) loadCloudBooks()
        else {
            linearLayoutManager.scrollToPosition(0)
        }
    }
    
    override fun onDestroyView() {
        // Cancels any request still registered under these tags, so its callbacks cannot touch the
        // view after it is gone.
        DownloadManager.getInstance().cancel(TAG_GET_CLOUD_BOOK)
        DownloadManager.getInstance().cancel(TAG_DELETE_BOOK)
        DownloadManager.getInstance().cancel(TAG_REMOVE_CLOUD_BOOK)
        cloudPresenter = null
        binding = null
        super.onDestroyView()
    }
    
    override fun shouldApplyInsets(): Boolean {
        DownloadManager.getInstance().cancel(TAG_GET_CLOUD_BOOK)
        return false
    }
    
    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        // Guards against UninitializedPropertyAccessException if the app bar reports an offset
        // before initViews has assigned refreshLayout.
        if (::refreshLayout.isInitialized) {
            // Pull-to-refresh is allowed only when the app bar is fully expanded (offset 0), so a
            // drag while it is collapsed scrolls instead of refreshing.
            refreshLayout.setEnableRefresh(verticalOffset == 0)
        }
    }
    
    override fun onEditClick(view: View) {
    }
    
    override fun onSearchTextChanged(input: String) {
        LogUtils.log("云端搜索流程", "关键字: $input")
        // Filtering is done by the adapter's Filter, which runs asynchronously and publishes its
        // result to the list.
        cloudListAdapter.filter.filter(input)
        reportManager.logEvent("search", "search_keyword", input)
    }

    override fun onBookLoadItemLongClick(
        view: View,
        status: Int,
        book: Any,
        position: Int,
        bookLoadTask: BookLoadTask
    ): Boolean {
        // A null presenter counts as not selected; only a selected book has its task registered
        // with the manager under its guid.
        val selected = cloudPresenter?.onItemChecked(book, position) ?: false
        if (selected) {
            bookLibManager.putLoadTask(bookLoadTask, bookLoadTask.bookGuid)
        }
        return selected
    }
    
    override fun onBookLoadItemClick(
        view: View,
        status: Int,
        book: Any,
        postion: Int,
        bookLoadTask: BookLoadTask
    ): Boolean = false
    
    override fun onBookDetailsEdited(
        view: View, position: Int,
        bookGuid: String, coverPath: String?,
        synced: Boolean,
        fileType: Int
    ) {
        val handled = cloudPresenter?.onUploadStarted(
            bookGuid, coverPath,
            synced,
            fileType
        )
        // Covers both a false answer and a null presenter, so the dialog appears whenever the host
        // did not take the upload.
        if (handled != true) {
            showNoBookDialog(
                bookGuid,
                position
            )
        }
    }
    
    override fun onItemSelected(view: View, position: Int) {
        // The dialog is shown before its callback is attached; the callback reads the book at the
        // position the dialog reports back.
        val bookRemoveDialog = BookRemoveDialog.newInstance(position, 2)
        bookRemoveDialog.showDialog(parentFragmentManager, "BOOK_REMOVE_DIALOG")
        bookRemoveDialog.setCallback(object : BookRemoveDialog.BookRemoveListener {
            override fun onBookAction(view: View, position: Int, action: Int) {
                cloudPresenter?.let {
                    val book = bookLibManager.cloudBookList[position]
                    it.onCloudBookAction(book, position)
                }
            }
            
        })
    }

    private fun clearSearchContent() {
        LogUtils.log("获取图书流程", "云端 clearSearchContent")
        // The adapter reloads its books only when resetSearch returns true.
        if (bookSearchView.resetSearch("TAG_SEARCH_CLOUD"))
            cloudListAdapter.reloadBooks()
    }
    
    private fun resetCloudBookList() {
        // Empties the manager's list and resets the storage bar to 0, so a failed or rejected
        // fetch shows an empty shelf.
        bookLibManager.replaceShelfBooks(ArrayList())
        cloudListAdapter.setBooks(bookLibManager.cloudBookList)
        setStorageProgress(0f)
    }
    
    /**
     * 初始化toolbar
     */
    private fun initToolbar() {
        val activity = activity
        if (activity != null) {
            val mainActivity = activity as MainActivity
            mainActivity.setSupportActionBar(mToolBar)
            val actionBar = mainActivity.supportActionBar
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(false)
                actionBar.setDisplayShowTitleEnabled(false)
            }
        }
        
        // 设置云端的进度条
        cloudStorageBar = mToolBar.findViewById(R.id.pgs_cloud_storage)
        val params: ViewGroup.LayoutParams = cloudStorageBar.layoutParams
        // The bar takes a fixed share of the screen width, e.g. 1080 px * 0.265 = 286.2, truncated
        // to 286 px.
        params.width = (resources.displayMetrics.widthPixels * RATIO).toInt()
        cloudStorageBar.layoutParams = params
    }
    
    private fun initViews() {
        requireNotNull(binding).let {
            mToolBar = it.toolbar
            appBarLayout = it.appBar
            bookSearchView = it.bookSearchView
            refreshLayout = it.cloudRefreshLayout
            // Search events are subscribed under the same tag that clearSearchContent later passes
            // to resetSearch.
            bookSearchView.subscribeSearch("TAG_SEARCH_CLOUD")
            bookSearchView.setSearchListener(this)
            // 禁止加载更多
            it.cloudRefreshLayout.setEnableLoadMore(false)
            // Pulling down fetches the cloud list again.
            it.cloudRefreshLayout.setOnRefreshListener { loadCloudBooks() }
            appBarLayout.addOnOffsetChangedListener(this)
            it.cloudBookList.disableItemAnimations()
        }
    }
    
    /**
     * 初始化recyclerview
     */
    private fun initRecyclerView() {
        linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // No adapter is attached here; updateAdapter attaches it after the first load finishes.
        binding?.cloudBookList?.layoutManager = linearLayoutManager
        binding?.cloudBookList?.addItemDecoration(
            DividerItemDecoration(
                requireContext(),
                1,
                false
            )
        )
    }
    
    /**
     * Runs the combined fetch: the first lambda merges the two responses through
     * processCloudResponse, the observer updates the UI, and the trailing lambda runs
     * onCloudLoadError on this fragment.
     */
    fun loadCloudBooks() = mActivity.fetchCategoriesAndCloudBooks(
        false, { serverCategoryResponse, cldBookInfo ->
            processCloudResponse(serverCategoryResponse, cldBookInfo)
        }, object : ResponseCallback<CategoryAndCloud>() {
            override fun onSubscribe(d: Disposable) {
                // Registering the disposable under TAG_GET_CLOUD_BOOK is what lets onDestroyView
                // cancel an in-flight fetch.
                DownloadManager.getInstance().add(TAG_GET_CLOUD_BOOK, d)
                bookListFragment = LoadingDialog.newInstance()
                bookListFragment?.showDialog(parentFragmentManager)
            }
            
            override fun onError(e: ApiException) {
                ToastHelper.getInstance().show(context, e.message)
                // On failure the shelf is cleared and the adapter attached or refreshed, so the
                // list never shows stale books next to an error toast.
                resetCloudBookList()
                updateAdapter()
            }
            
            override fun onNext(response: CategoryAndCloud) {
                // Code -999 opens the token dialog and returns before any list update; -1 shows
                // the server message and then falls into the reset branch below, since it is not
                // 1.
                when (response.cloudResponse.code) {
                    -999 -> {
                        mActivity.showTokenInvalidDialog()
                        return
                    }

                    -1 -> {
                        ToastHelper.getInstance()
                            .show(context, response.cloudResponse.message)
                    }
                }
                if (response.cloudResponse.code == 1) {
                    updateStorageProgress(response.cloudResponse.cloudSize)
                    // Checked before setBooks so that the host hears about books still missing
                    // from the list before the sort request.
                    findMissingCloudBooks()
                    cloudListAdapter.setBooks(bookLibManager.cloudBookList)
                    cloudPresenter?.onSortChanged(2)
                } else {
                    resetCloudBookList()
                }
                updateAdapter()
                val requiredResponse = response.categoryResponse
                // Category changes reach the host only when the local categories were newer than
                // the server's, which is the case where processCloudResponse set the flag.
                if (requiredResponse?.code == 1 && response.isCategoryNeedUpdate) {
                    cloudPresenter?.onDownloadProgress(
                        requiredResponse.categoryInfo,
                        requiredResponse.categoryUpdateTime
                    )
                }
            }
        }) { onCloudLoadError(this) }

    private fun findMissingCloudBooks() {
        // Membership is decided by CloudBook's equals and hashCode, checked against a probe built
        // from each task's guid and name.
        val serverBooks: MutableSet<CloudBook> = HashSet(bookLibManager.cloudBookList)
        val missingCloudBookGuids = ArrayList<String>()
        for (task in bookLibManager.loadTasks.values) {
            // Only tasks of type 5 are compared; any whose probe is not in the server list has its
            // guid collected and sent to the host in one call.
            if (task.taskType == 5) {
                val newCloudBook = CloudBook(
                    task.bookGuid!!,
                    bookName = task.bookName!!
                )
                if (!serverBooks.contains(newCloudBook)) missingCloudBookGuids.add(task.bookGuid)
            }
        }
        if (missingCloudBookGuids.isNotEmpty())
            cloudPresenter?.onBooksLoaded(missingCloudBookGuids)
    }

    private fun showNoBookDialog(bookGuid: String, position: Int) {
        val dialog = AlertMessageDialog.newInstance("NO_BOOK_DIALOG")
        dialog.showDialog(parentFragmentManager, "NO_BOOK_DIALOG")
        dialog.listener = object : ItemTouchListener {
            override fun onItemTouch(view: View, itemPosition: Int) {
                // The book is taken from the position captured when the dialog was opened, not
                // from the itemPosition the touch reports.
                cloudPresenter?.onGroupItemChanged(cloudListAdapter.getBook(position), 5, position)
            }
        }

    }

    /**
     * 更新图书项状态
     *
     * @param position 位置
     */
    fun updateItemStatus(position: Int) {
        // In selection mode the row is redrawn directly; otherwise the redraw is posted through
        // runOnUiThread, which runs at once when already on the UI thread.
        if (cloudPresenter?.isSelectionMode() == true) {
            cloudListAdapter.notifyItemChanged(position, 0)
        } else {
            activity?.runOnUiThread {
                cloudListAdapter.notifyItemChanged(position, 0)
            }
        }
    }

    fun handleCloudOperation(operation: Int, responseBody: CloudResponse?, position: Int) {
        // Operation 9 repeats the success-or-reset branch of loadCloudBooks for a fresh list
        // response, and requires a non-null responseBody; 10 drops one row and 13 marks one
        // queued.
        when (operation) {
            9 -> {
                if (responseBody!!.code == 1) {
                    updateStorageProgress(responseBody.cloudSize)
                    cloudListAdapter.setBooks(bookLibManager.cloudBookList)
                    cloudPresenter?.onSortChanged(2)
                } else {
                    resetCloudBookList()
                }
                updateAdapter()
            }

            10 -> {
                LogUtils.log("云端删除流程", "刷新云端列表, 删除位置: $position")
                cloudListAdapter.removeBook(position)
            }

            13 -> {
                cloudListAdapter.markBookQueued(position)
            }
        }
    }

    fun syncBookIndex(task: BookLoadTask, mBookGuid: String) {
        // Takes the first book whose guid matches; if none matches, task.cldPosition keeps the
        // value it had.
        for (i in 0 until bookLibManager.cloudBookList.size) {
            val book = bookLibManager.cloudBookList[i]
            if (book.guid == mBookGuid) {
                task.cldPosition = i
                break
            }
        }
    }
    
    private fun updateAdapter() {
        val adapter = binding?.cloudBookList?.adapter
        // The first call attaches the adapter and sets this fragment as its listener; later calls
        // only ask for a full redraw.
        if (adapter == null) {
            binding?.cloudBookList?.adapter = cloudListAdapter
            cloudListAdapter.setListener(this)
        } else {
            cloudListAdapter.notifyDataSetChanged()
        }
    }
    
    /**
     * 设置云端容量
     *
     * @param progress 进度
     */
    private fun setStorageProgress(progress: Float) {
        cloudStorageBar.setProgressText(progress)
    }
    
    /**
     * 设置云端容量
     *
     * @param bTrim 云端容量
     */
    private fun updateStorageProgress(bTrim: Long) {
        // The converted text is read back into megabytes: "512K" gives 512 / 1024 = 0.5, "1.5G"
        // gives 1.5 * 1024 = 1536, and "20M" gives 20.
        var size = SizeConverter.BTrim.convert(bTrim)
        // A comma decimal separator, as in "1,5M", becomes "1.5M" so toFloat can parse it.
        if (size.contains(",")) size = size.replace(",", ".")
        when {
            size.endsWith("K") -> setStorageProgress((size.substring(0, size.length - 1)
                .toFloat() / 1024))

            size.endsWith("G") -> setStorageProgress((size.substring(0, size.length - 1)
                .toFloat() * 1024))

            size.endsWith("M") -> setStorageProgress((size.substring(0, size.length - 1)
                .toFloat()))

            else -> setStorageProgress(0f)
        }
    }

    private fun processCloudResponse(
        serverCategoryResponse: CategoryResponse, cldBookInfo: CloudResponse
    ): CategoryAndCloud {
        var categoryResponse: CategoryResponse? = serverCategoryResponse
        var isCategoryNeedUpdate = false
        // On success the server book list is handed to MainActivity, then the manager's list is
        // sorted in place with CloudBookComparator.
        if (cldBookInfo.code == 1) {
            val serverBookList = cldBookInfo.bookList
            mActivity.saveCategories(serverBookList)
            val fullCloudBooks = bookLibManager.cloudBookList
            Collections.sort(fullCloudBooks, CloudBookComparator())
        }
        if (serverCategoryResponse.code == 1) {
            val localUpdateTime = spHelper.categoryUpdateTime
            // Newer local categories win: a response is rebuilt from the stored categories and
            // flagged for upload. Otherwise the server categories are applied to the shelf and
            // saved with the server's time.
            if (localUpdateTime > serverCategoryResponse.categoryUpdateTime) {
                LogUtils.log("获取云端图书", "阅读中 分类 本地时间 > 服务器时间 需要上传")
                categoryResponse = CategoryResponse(
                    serverCategoryResponse.code,
                    "", spHelper.bookCategory, localUpdateTime
                )
                isCategoryNeedUpdate = true
            } else {
                LogUtils.log("获取云端图书", "分类 本地时间 < 服务器时间 使用服务器")
                val categoryInfo = serverCategoryResponse.categoryInfo
                mActivity.updateBookShelfCategories(categoryInfo)
                spHelper.saveBookCategory(categoryInfo, serverCategoryResponse.categoryUpdateTime)
            }
        } else {
            // A failed category fetch yields null, so onNext skips the category step.
            categoryResponse = null
        }
        return CategoryAndCloud(
            categoryResponse,
            cldBookInfo, isCategoryNeedUpdate
        )
    }

    /**
     * Runs once the fetch ends in any way the activity reports: it hides the loading dialog, stops
     * the refresh spinner and resets the search.
     */
    private fun onCloudLoadError(fragment: CloudBookFragment) {
        fragment.bookListFragment?.dismissDialog()
        fragment.refreshLayout.finishRefresh()
        fragment.clearSearchContent()
    }

    /**
     * Returns the row of the book in cloudBookList, or -1 when the book has no load task or is not
     * in the list. A cached cldPosition is reused only while it is in range and still holds the
     * same guid.
     */
    fun findCloudBookPosition(bookGuid: String): Int {
        val task = bookLibManager.loadTasks[bookGuid]
        if (task != null) {
            if (task.cldPosition == -1) {
                syncBookIndex(task, bookGuid)
            } else {
                val size = bookLibManager.cloudBookList.size
                when {
                    // E.g. size 5 and cached 3: the cache is kept if row 3 has this guid,
                    // otherwise it is cleared and the list rescanned.
                    size > 0 && size > task.cldPosition -> {
                        if (bookGuid != bookLibManager.cloudBookList[task.cldPosition].guid) {
                            task.cldPosition = -1
                            syncBookIndex(task, bookGuid)
                        }
                    }

                    // The cached index is past the end, e.g. size 3 and cached 3, so the list is
                    // rescanned.
                    size in 1..task.cldPosition -> {
                        task.cldPosition = -1
                        syncBookIndex(task, bookGuid)
                    }

                    else -> task.cldPosition = -1
                }
            }
            return task.cldPosition
        }
        return -1
    }

    fun onBookDownloadStart(bookGuid: String, position: Int) {
        val task = bookLibManager.loadTasks[bookGuid]
        LogUtils.log("下载测试", "bookLibManager${task?.bookName}")
        val cloudPosition = findCloudBookPosition(bookGuid)
        // Nothing is drawn when the book is not in the list or has no task.
        if (cloudPosition == -1 || task == null) return
        if (task.isComplete) {
            // The list entry gets status 10 before any drawing, so a row bound later shows the
            // finished state too.
            bookLibManager.cloudBookList[cloudPosition].status = 10
            // An off-screen row is left to the adapter to rebind; a visible row is restyled in
            // place through its holder.
            if (!isPositionVisible(cloudPosition)) {
                updateItemStatus(cloudPosition)
                return
            }
            findItemViewHolder(cloudPosition)?.let {
                it.applyProgressStyle(
                    getString(com.beldedex.neatreader.r2.nrshared.R.string.read),
                    com.beldedex.neatreader.r2.nrshared.R.color.white,
                    R.drawable.selector_progress_btn_read
                )
            }
        } else if (isPositionVisible(cloudPosition)) {
            findItemViewHolder(cloudPosition)?.let {
                it.applyProgressStyle(
                    getString(com.beldedex.neatreader.r2.nrshared.R.string.need_download),
                    com.beldedex.neatreader.r2.nrshared.R.color.picton_blue,
                    R.drawable.selector_progress_btn_download
                )
            }
        } else {
            updateItemStatus(cloudPosition)
        }
    }

    fun onBookDownloadError(bookGuid: String, position: Int) {
        LogUtils.log("下载测试", "updateError")
        val cloudPosition = findCloudBookPosition(bookGuid)
        if (cloudPosition == -1) return
        if (isPositionVisible(cloudPosition)) {
            findItemViewHolder(cloudPosition)?.let {
                it.applyProgressStyle(
                    getString(com.beldedex.neatreader.r2.nrshared.R.string.need_download),
                    com.beldedex.neatreader.r2.nrshared.R.color.picton_blue,
                    R.drawable.selector_progress_btn_download
                )
            }
        } else {
            updateItemStatus(cloudPosition)
        }
    }

    fun showDownloadProgress(progress: Int, bookGuid: String, status: Int) {
        val cloudPosition = findCloudBookPosition(bookGuid)
        // Progress is drawn only on visible rows; off-screen rows are not touched.
        if (cloudPosition == -1 || !isPositionVisible(cloudPosition)) return
        findItemViewHolder(cloudPosition)?.let {
            it.applyProgressStyle(
                txtColorRes = com.beldedex.neatreader.r2.nrshared.R.color.gray19,
                progress = progress
            )
        }
    }

    fun isPositionVisible(position: Int): Boolean {
        val firstVisibleItemPos = linearLayoutManager.findFirstVisibleItemPosition()
        val lastVisibleItemPos = linearLayoutManager.findLastVisibleItemPosition()
        // With no visible items both ends are RecyclerView.NO_POSITION (-1), so no non-negative
        // position counts as visible.
        return firstVisibleItemPos <= position && position <= lastVisibleItemPos
    }

    fun findItemViewHolder(position: Int): CloudBookAdapter.CloudBookViewHolder? =
        binding?.cloudBookList?.findViewHolderForAdapterPosition(position) as? CloudBookAdapter.CloudBookViewHolder

    fun clearSearchInput() {
        bookSearchView.clearSearchFocus()
    }

    companion object Factory {
        /**
         * Tags under which requests are registered with DownloadManager so they can be cancelled
         * by name.
         */
        private const val TAG_DELETE_BOOK = "DELETE_BOOK"
        private const val TAG_GET_CLOUD_BOOK = "GET_CLOUD_BOOK"
        private const val TAG_REMOVE_CLOUD_BOOK = "REMOVE_CLOUD_BOOK"
        
        /**
         * Share of the screen width given to the storage bar in initToolbar.
         */
        private const val RATIO = 0.265
        
        /**
         * 创建新的实例
         *
         * @return CloudBookFragment
         */
        fun newInstance(): CloudBookFragment {
            // Always attaches an empty argument bundle; nothing is read from it here.
            val args = Bundle()
            val fragment = CloudBookFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
