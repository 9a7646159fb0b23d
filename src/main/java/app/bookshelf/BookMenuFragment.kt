/*
 * Shows the book's table of contents as a list inside the reader, marks the entry at the facade's
 * current index and lets the reader jump to an entry. Dependencies are injected in onAttach. Then
 * onCreateView binds views, loads items, sets up the list and wires clicks, in that order, because
 * each step uses fields set by the one before. The facade's pageCount serves as the shared
 * selected index: item clicks write it, and the highlight and scroll read it each time the
 * fragment is shown again. Closing goes through shouldApplyInsets, which notifies the host
 * activity through ItemScrollListener.
 */
package app.bookshelf

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.category.TocAdapter
import app.di.component.BookMenuComponent
import app.di.component.ViewInjector
import app.di.module.ServiceModule
import app.listener.ItemScrollListener
import app.reader.util.DensityUtils
import app.reader.util.DeviceUtils
import com.beldedex.neatreader.core.datautils.BookReaderFacade
import com.beldedex.neatreader.r2.main.NeatApplication
import com.beldedex.neatreader.r2.main.R
import com.beldedex.neatreader.model.TocItemPageInfo
import com.beldedex.neatreader.r2.navigator.reader.BookReaderActivity
import com.beldedex.neatreader.r2.nrshared.models.Orientation
import com.beldedex.neatreader.utils.RecyclerViewEvents
import decoration.LinearItemDecoration
import dialog.InsetsFragment
import compat.ContextColors
import javax.inject.Inject
import com.beldedex.neatreader.r2.nrshared.R as SharedR

class BookMenuFragment : InsetsFragment(), View.OnClickListener {

    companion object {
        private const val HAS_NAVIGATION_BAR = "HAS_NAVIGATION_BAR"

        /**
         * Builds the fragment with the navigation-bar flag stored in its arguments, which the
         * system keeps when it recreates the fragment.
         */
        fun newInstance(hasNavigationBar: Boolean): BookMenuFragment {
            val args = Bundle().apply {
                putBoolean(HAS_NAVIGATION_BAR, hasNavigationBar)
            }
            return BookMenuFragment().apply { arguments = args }
        }
    }

    @Inject lateinit var bookReaderManager: BookReaderFacade
    @Inject lateinit var menuListAdapter: TocAdapter

    private lateinit var menuList: RecyclerView
    private lateinit var menuCloseIv: ImageView
    private lateinit var titleTv: TextView
    private lateinit var contentContainerLl: LinearLayout

    
    /**
     * The host activity, used as the click sink. It is set in onAttach and again in onCreateView
     * and cleared in onDestroyView, so while no view exists, calls made through it with ?. are
     * skipped.
     */
    private var readerActivity: ItemScrollListener? = null
    private lateinit var linearLayoutManager: LinearLayoutManager

    private lateinit var menuItemList: MutableList<TocItemPageInfo>

    override fun onAttach(context: Context) {
        // Injection runs before super.onAttach; the cast below throws if the host is not a
        // BookReaderActivity.
        createComponent().inject(this)
        super.onAttach(context)
        readerActivity = context as BookReaderActivity
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View {
        // Restores the listener that onDestroyView cleared, for when the view is made again while
        // the fragment stays attached.
        readerActivity = requireActivity() as BookReaderActivity
        val v = inflater.inflate(R.layout.fragment_content_bottom, container, false)
        bindViews(v)
        loadMenuItems()
        setupRecyclerView()
        setupListeners()
        setupCloseButton()

        return v
    }

    override fun onDestroyView() {
        readerActivity = null
        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            updateCurrentHighlight()
            scrollToCurrentAfterDelay()
            // Page numbers show only when pagination is non-null. This is checked again on every
            // show, so pagination that was null at setup is picked up, and then every row is
            // rebound.
            menuListAdapter.setShowPageNumber(bookReaderManager.pagination != null)
            menuListAdapter.notifyDataSetChanged()
        }
    }

    override fun onClick(v: View) {
        // Both the close icon and, on tablets, the tinted backdrop use this fragment as their
        // click listener, so both end up here.
        shouldApplyInsets()
    }


    private fun bindViews(v: View) {
        menuList = v.findViewById(R.id.rv_content_bot)
        menuCloseIv = v.findViewById(R.id.iv_close)
        titleTv = v.findViewById(R.id.tv_title)
        contentContainerLl = v.findViewById(R.id.ll_content_container)
        val parentLl = v.findViewById<LinearLayout>(R.id.ll_container)
        titleTv.setText(SharedR.string.book_menu)

        // On tablets the content sits in a white panel sized for the current orientation, over a
        // light transparent backdrop that closes the menu when tapped. On phones the whole layout
        // is white and takes the window insets.
        if(DeviceUtils.isTablet(requireActivity())) {
            resizeContainer(contentContainerLl, DeviceUtils.getOrientation(requireContext()) == Orientation.LANDSCAPE.value)
            contentContainerLl.setBackgroundColor(ContextColors.getColor(requireContext(), SharedR.color.white))
            parentLl.setBackgroundColor(ContextColors.getColor(requireContext(), SharedR.color.light_transparent))
            parentLl.setOnClickListener(this)
        } else {
            applyInsets(parentLl)
            parentLl.setBackgroundColor(ContextColors.getColor(requireContext(), SharedR.color.white))
        }

    }

    private fun loadMenuItems() {
        menuItemList = bookReaderManager.tocItems
        updateCurrentHighlight()
    }

    private fun setupRecyclerView() {
        linearLayoutManager = LinearLayoutManager(requireContext())
        menuList.layoutManager = linearLayoutManager

        menuList.addItemDecoration(LinearItemDecoration(
            requireContext(),
            LinearLayout.VERTICAL,
            R.drawable.divider_rv_light,
            DensityUtils.dpToPx(requireContext(), 20f).toInt(),
            0
        ))

        menuListAdapter.setTocItems(menuItemList)
        menuListAdapter.setShowPageNumber(bookReaderManager.pagination != null
        )
        menuList.adapter = menuListAdapter

        scrollToCurrentAfterDelay()
    }

    private fun setupListeners() {
        RecyclerViewEvents
            .attach(menuList)
            .setOnItemClickListener { _, pos, itemView ->
                readerActivity?.onItemScrolled(itemView, pos, 0)
                // Saves the tapped position as the facade's current index, so the next show marks
                // and centres this entry.
                bookReaderManager.setPageCount(pos)
            }
    }

    private fun setupCloseButton() {
        menuCloseIv.setOnClickListener(this)
    }

    private fun scrollToCurrentAfterDelay() {
        // The runnable reads pageCount and the list height when it runs, 50 ms later on the main
        // thread, not at call time. The offset is half the height, so in a 1000 px list the
        // current row's top lands 500 px down.
        Handler(Looper.getMainLooper()).postDelayed({
            val currentIndex = bookReaderManager.pageCount
            linearLayoutManager.scrollToPositionWithOffset(
                currentIndex,
                linearLayoutManager.height / 2
            )
        }, 50L)
    }

    private fun updateCurrentHighlight() {
        // pageCount is used directly as an index into the table of contents, and -1 returns early,
        // keeping whatever selection the items already had. With index 2 and five items, only item
        // 2 is marked; an index past the end clears every mark.
        val currentIndex = bookReaderManager.pageCount
        if (currentIndex == -1) return

        if (menuItemList.isNotEmpty()) {
            for (i in menuItemList.indices) {
                menuItemList[i].selected = (i == currentIndex)
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Only tablets use the sized panel, so only they resize it on rotation.
        if( DeviceUtils.isTablet(requireActivity()) ) {
            resizeContainer(contentContainerLl, newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        }
    }

    /**
     * Builds the injector from the application's base component and a ServiceModule on this
     * fragment's context.
     */
    private fun createComponent(): ViewInjector {
        return BookMenuComponent.builder()
            .setAppComponent(NeatApplication[context].baseComponent)
            .setModule(ServiceModule(requireContext()))
            .build()
    }

    override fun shouldApplyInsets(): Boolean {
        // Sends a null view and position -1 with code 0, the same code that item clicks use, then
        // always returns true.
        readerActivity?.onItemScrolled(null, -1, 0 )
        return true
    }

}
