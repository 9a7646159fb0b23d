/*
 * Lists the book's bookmarks in the reader and sorts them with BookMarkNodeComparator when they
 * are loaded and again each time the fragment is shown. A tap asks the host activity to act on
 * that bookmark through ItemScrollListener. A long press opens a BookRemoveDialog whose callback
 * is also the host, so the host must implement both interfaces. The host can then rebind a single
 * row through refreshItem. On tablets the list sits in a sized panel over a tappable backdrop; on
 * phones it fills a layout that takes the window insets.
 */
package app.bookshelf

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.category.BookmarkAdapter
import app.di.component.BookmarkInjector
import app.di.component.SettingsComponent
import app.di.module.SettingsModule
import app.dialog.BookRemoveDialog
import app.listener.ItemScrollListener
import app.reader.util.DeviceUtils
import com.beldedex.neatreader.core.datautils.BookReaderFacade
import com.beldedex.neatreader.r2.main.NeatApplication
import com.beldedex.neatreader.r2.main.R
import com.beldedex.neatreader.model.BookMarkNode
import com.beldedex.neatreader.r2.navigator.reader.BookReaderActivity
import com.beldedex.neatreader.r2.nrshared.models.Orientation
import com.beldedex.neatreader.utils.BookMarkNodeComparator
import com.beldedex.neatreader.utils.RecyclerViewEvents
import com.beldedex.neatreader.utils.SharedPreferenceHelper
import com.beldedex.neatreader.utils.disableItemAnimations
import dialog.InsetsFragment
import compat.ContextColors
import java.util.Collections
import javax.inject.Inject
import com.beldedex.neatreader.r2.nrshared.R as SharedR

class BookmarkFragment : InsetsFragment(), View.OnClickListener {

    companion object {
        private const val TAG_REMOVE_DIALOG: String = "remove_dialog"
        private const val HAS_NAVIGATION_BAR = "HAS_NAVIGATION_BAR"

        /**
         * Stores the navigation-bar flag in the arguments, which the system keeps when it
         * recreates the fragment.
         */
        fun newInstance(hasNavigationBar: Boolean): BookmarkFragment {
            val args = Bundle().apply {
                putBoolean(HAS_NAVIGATION_BAR, hasNavigationBar)
            }
            return BookmarkFragment().apply { arguments = args }
        }
    }

    @Inject lateinit var mAdapter: BookmarkAdapter
    @Inject lateinit var bookReaderManager: BookReaderFacade
    @Inject lateinit var sharedPreferenceHelper: SharedPreferenceHelper

    private lateinit var bkmkRv: RecyclerView
    private lateinit var closeIv: ImageView
    private lateinit var titleTv: TextView
    private lateinit var contentContainerLl: LinearLayout

    
    /**
     * Kept in a field so the callback can be set on it after it is shown.
     */
    private var removeDialog: BookRemoveDialog? = null

    private lateinit var bookMarkList: MutableList<BookMarkNode>

    private var bookmarkActionListener: ItemScrollListener? = null
    private lateinit var onRemoveClickListener: BookRemoveDialog.BookRemoveListener

    override fun onAttach(context: Context) {
        createComponent().inject(this)
        super.onAttach(context)
        // Both casts throw unless the host is a BookReaderActivity that also implements
        // BookRemoveListener.
        bookmarkActionListener = context as BookReaderActivity
        onRemoveClickListener = context as BookRemoveDialog.BookRemoveListener
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.fragment_content_bottom, container, false)
        // Order matters: views first, then the sorted list, then the adapter that takes that list,
        // then listeners on the bound RecyclerView.
        bindViews(v)
        loadBookmarks()
        setupRecyclerView()
        setupListeners()
        setupCloseButton()

        return v
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            // Re-sorts before refreshing, so rows follow comparator order each time the panel is
            // shown.
            sortBookmarks()
            mAdapter.refresh()
        }
    }

    override fun onClick(v: View) {
        shouldApplyInsets()
    }

    private fun bindViews(v: View) {
        bkmkRv = v.findViewById(R.id.rv_content_bot)
        closeIv = v.findViewById(R.id.iv_close)
        titleTv = v.findViewById(R.id.tv_title)
        contentContainerLl = v.findViewById(R.id.ll_content_container)
        val parentLl = v.findViewById<LinearLayout>(R.id.ll_container)
        titleTv.setText(SharedR.string.reader_bookmark)

        // On tablets the content is a white panel sized for the orientation, over a light
        // transparent backdrop that closes on tap. On phones the layout is white and takes the
        // window insets.
        if(DeviceUtils.isTablet(requireActivity())) {
            resizeContainer(contentContainerLl, DeviceUtils.getOrientation(requireContext()) == Orientation.LANDSCAPE.value)
            contentContainerLl.setBackgroundColor(ContextColors.getColor(requireContext(), SharedR.color.white))
            parentLl.setBackgroundColor(ContextColors.getColor(requireContext(), SharedR.color.light_transparent))
            parentLl.setOnClickListener(this)
        } else {
            applyInsets(parentLl)
            parentLl.setBackgroundColor(ContextColors.getColor(requireContext(), SharedR.color.white))
        }
        bkmkRv.disableItemAnimations()
    }

    private fun loadBookmarks() {
        // Holds the list returned by the facade and sorts that same list in place.
        bookMarkList = bookReaderManager.bookmarks
        sortBookmarks()
    }

    private fun setupRecyclerView() {
        // With no pagination the adapter gets an empty page list; otherwise the number of pages
        // before each spine item.
        val pages: List<Int?> = bookReaderManager.pagination?.spinePageInfo?.map { it.pageCountPassed } ?: arrayListOf()
        mAdapter.setData(bookMarkList, pages)

        bkmkRv.layoutManager = LinearLayoutManager(context)
        // context is set here, because this runs from onCreateView while the fragment is attached.
        bkmkRv.addItemDecoration(DividerItemDecoration(context!!, DividerItemDecoration.VERTICAL))
        bkmkRv.adapter = mAdapter
    }

    private fun setupListeners() {
        RecyclerViewEvents
            .attach(bkmkRv)
            .setOnItemLongClickListener { _, pos, _ ->
                if (bookMarkList.isNotEmpty()) {
                    removeDialog = BookRemoveDialog.newInstance(pos, 3)
                    removeDialog?.showDialog(parentFragmentManager, TAG_REMOVE_DIALOG)
                    // The host becomes the removal callback just after the dialog is shown.
                    removeDialog?.setCallback(onRemoveClickListener)
                }
                true
            }

        RecyclerViewEvents
            .attach(bkmkRv)
            .setOnItemClickListener { _, pos, itemView ->
                if (bookMarkList.isNotEmpty()) {
                    // Taps pass the row view, its position and code 2; closing sends code 2 as
                    // well, with a null view and -1.
                    bookmarkActionListener?.onItemScrolled(itemView, pos, 2)
                }
            }
    }

    private fun sortBookmarks() {
        Collections.sort(bookMarkList, BookMarkNodeComparator())
    }

    private fun setupCloseButton() {
        closeIv.setOnClickListener(this)
    }

    /**
     * Rebinds the row at adapter position which, for the host to call.
     */
    fun refreshItem(which: Int) {
        mAdapter.updateItem(which)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
       if(DeviceUtils.isTablet(requireActivity())) {
            resizeContainer(contentContainerLl, newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        }
    }

    /**
     * Builds the injector from the application's base component and a SettingsModule on this
     * context. It runs in onAttach before super.onAttach.
     */
    private fun createComponent(): BookmarkInjector {
        return SettingsComponent.builder()
            .dataProvider(NeatApplication[context].baseComponent)
            .module(SettingsModule(requireContext()))
            .build()
    }

    override fun shouldApplyInsets(): Boolean {
        // Always returns true after telling the host to close with code 2.
        bookmarkActionListener?.onItemScrolled(null, -1, 2)
        return true
    }
}
