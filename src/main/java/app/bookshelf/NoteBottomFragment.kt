/*
 * Shows a book's highlight notes in a list inside an inset-aware panel and forwards taps to the
 * host activity. onAttach injects the adapter and the reader facade, then takes the host as both
 * item listener and remove callback. onCreateView binds the views, loads and sorts the notes,
 * attaches the adapter and wires clicks, in that order because each step uses fields set by the
 * earlier ones. A tap on a note reports its position to the host, a long press opens a remove
 * dialog, and the close icon or the tablet backdrop reports position -1.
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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.beldedex.neatreader.model.BookNote
import com.beldedex.neatreader.core.datautils.BookReaderFacade
import com.beldedex.neatreader.r2.main.NeatApplication
import com.beldedex.neatreader.r2.main.R
import com.beldedex.neatreader.r2.navigator.reader.BookReaderActivity
import com.beldedex.neatreader.r2.nrshared.models.Orientation
import com.beldedex.neatreader.utils.BookNoteComparator
import com.beldedex.neatreader.utils.LogUtils
import com.beldedex.neatreader.utils.RecyclerViewEvents
import com.beldedex.neatreader.utils.disableItemAnimations
import app.category.NoteAdapter
import app.dialog.BookRemoveDialog
import app.di.component.ComponentBuilder
import app.di.component.TransferInjector
import app.di.module.ContextModule
import app.listener.ItemScrollListener
import compat.ContextColors
import decoration.LinearItemDecoration
import dialog.InsetsFragment
import app.reader.util.DensityUtils
import app.reader.util.DeviceUtils
import javax.inject.Inject

class NoteBottomFragment : InsetsFragment(), View.OnClickListener {

    /**
     * Set in loadNotes and handed to the adapter, so it must be filled before setupRecyclerView
     * runs.
     */
    private lateinit var bookNoteList: MutableList<BookNote>
    @Inject
    lateinit var mAdapter: NoteAdapter

    private lateinit var closeIv: ImageView
    private lateinit var contentContainerLl: LinearLayout
    private lateinit var noteRv: RecyclerView
    private lateinit var titleTv: TextView
    private lateinit var removeDialog: BookRemoveDialog

    //回调
    private var itemClickListener: ItemScrollListener? = null       // 单击列表项
    private var removeCallback: BookRemoveDialog.BookRemoveListener? = null     // 删除笔记回调

    @Inject
    lateinit var bookReaderManager: BookReaderFacade

    private fun setupCloseButton() {
        closeIv.setOnClickListener(this)
    }

    private fun buildComponent(): TransferInjector {
        return ComponentBuilder.builder()
            .baseComponent(NeatApplication.of(context).baseComponent)
            .contextModule(ContextModule(requireContext()))
            .build()
    }

    private fun loadNotes() {
        // Takes the highlights from the injected facade and sorts them in place with
        // BookNoteComparator, so the list opens already ordered.
        bookNoteList = bookReaderManager.highlights
        bookNoteList.sortWith(BookNoteComparator())
        LogUtils.log("note笔记测试", bookNoteList.size.toString())
    }

    //列表的配置
    private fun setupRecyclerView() {
        mAdapter.setNoteList(bookNoteList)
        noteRv.layoutManager = LinearLayoutManager(requireContext())
        // Adds dividers between rows; the 20 dp value becomes pixels for the screen density, e.g.
        // 60 px at a density of 3.
        noteRv.addItemDecoration(
            LinearItemDecoration(
                requireContext(),
                LinearLayoutManager.VERTICAL,
                R.drawable.divider_rv_light,
                DensityUtils.dpToPx(
                    requireContext(), 20f
                ).toInt(),
                2
            )
        )
        noteRv.adapter = mAdapter
    }

    private fun setupListeners() {
        // Long press and single tap are registered through two separate attach calls on the same
        // RecyclerView.
        RecyclerViewEvents.attach(noteRv).setOnItemLongClickListener { recyclerView, position, v ->
            onNoteLongPress(
                recyclerView,
                position,
                v
            )
        }
        RecyclerViewEvents.attach(noteRv)
            .setOnItemClickListener { recyclerView, position, v ->
                onNoteClick(
                    recyclerView, position, v
                )
            }
    }

    /**
     * Opens the remove dialog for the pressed position only when there are notes; it returns true
     * in every case, so the press counts as handled.
     */
    private fun onNoteLongPress(recyclerView: RecyclerView, position: Int, v: View): Boolean {
        if (bookNoteList.isNotEmpty()) {
            //初始化对话框
            removeDialog = BookRemoveDialog.newInstance(position, 4)
            removeDialog.showDialog(parentFragmentManager, TAG_REMOVE_DIALOG)
            // The host's remove callback is passed on only if onAttach found one.
            removeCallback?.let { removeDialog.setCallback(it) }
        }
        return true
    }

    /**
     * Forwards the tapped view and its position to the host, with 1 as the last argument; nothing
     * is sent while the list is empty.
     */
    private fun onNoteClick(recyclerView: RecyclerView, position: Int, v: View) {
        if (!bookNoteList.isEmpty()) {
            itemClickListener?.onItemScrolled(v, position, 1)
        }
    }

    private fun initViews(view: View) {
        noteRv = view.findViewById(R.id.rv_content_bot)
        closeIv = view.findViewById(R.id.iv_close)
        titleTv = view.findViewById(R.id.tv_title)
        contentContainerLl = view.findViewById(R.id.ll_content_container)
        val containerLl: LinearLayout = view.findViewById(R.id.ll_container)
        titleTv.text = getString(com.beldedex.neatreader.r2.nrshared.R.string.reader_note_dialog_title)

        // On tablets the content is sized for the current orientation and set on a translucent
        // backdrop, and a tap on that backdrop goes to onClick.
        if (DeviceUtils.isTablet(requireActivity())) {
            resizeContainer(
                contentContainerLl,
                DeviceUtils.getOrientation(requireContext()) == Orientation.LANDSCAPE.value
            )
            contentContainerLl.setBackgroundColor(
                ContextColors.getColor(
                    requireContext(),
                    com.beldedex.neatreader.r2.nrshared.R.color.white
                )
            )
            containerLl.setBackgroundColor(
                ContextColors.getColor(
                    requireContext(),
                    com.beldedex.neatreader.r2.nrshared.R.color.light_transparent
                )
            )
            containerLl.setOnClickListener(this)
        } else {
            // On phones the container gets the window insets and a plain white background instead.
            applyInsets(containerLl)
            containerLl.setBackgroundColor(
                ContextColors.getColor(
                    requireContext(),
                    com.beldedex.neatreader.r2.nrshared.R.color.white
                )
            )
        }
        noteRv.disableItemAnimations()
    }

    fun refreshItem(position: Int) {
        mAdapter.removeNoteAt(position)
    }

    override fun onAttach(context: Context) {
        // Injection runs before the superclass call so that mAdapter and bookReaderManager are
        // ready before any view is built.
        buildComponent().inject(this)
        super.onAttach(context)
        // The host must be a BookReaderActivity that also implements BookRemoveListener, otherwise
        // these casts throw.
        itemClickListener = context as BookReaderActivity?
        removeCallback = context as BookRemoveDialog.BookRemoveListener?
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_content_bottom, container, false)
        initViews(view)
        loadNotes()
        setupRecyclerView()
        setupListeners()
        setupCloseButton()
        return view
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Each time the fragment is shown again, the list is re-sorted and the whole adapter
        // redrawn to pick up notes that changed while it was hidden.
        if (!hidden) {
            bookNoteList.sortWith(BookNoteComparator())
            mAdapter.notifyDataSetChanged()
        }
    }

    override fun onClick(v: View) {
        // Both the close icon and the tablet backdrop end up here.
        shouldApplyInsets()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Only tablets are resized on rotation, using the new orientation; the phone layout relies
        // on insets.
        if (DeviceUtils.isTablet(requireActivity())) {
            resizeContainer(
                contentContainerLl,
                newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
            )
        }
    }

    override fun shouldApplyInsets(): Boolean {
        // Reports to the host with no view and position -1 instead of a note position, and returns
        // true.
        itemClickListener?.onItemScrolled(null, -1, 1)
        return true
    }

    companion object {

        private const val HAS_NAVIGATION_BAR = "HAS_NAVIGATION_BAR"
        private const val TAG_REMOVE_DIALOG = "remove_dialog"

        /**
         * Stores the navigation bar flag in the arguments Bundle so it is kept when the fragment
         * is recreated.
         */
        fun newInstance(hasNavigationBar: Boolean): NoteBottomFragment {
            val args = Bundle()
            args.putBoolean(HAS_NAVIGATION_BAR, hasNavigationBar)
            val fragment = NoteBottomFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
