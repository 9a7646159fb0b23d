/*
 * Runs an in-book keyword search panel. The user types a query, and the keyboard's search action
 * passes it to the host activity through SearchListener. The host later sends back JSON, which
 * showSearchResults parses and appends to the result list. onCreateView calls initViews, then
 * setupResultList, then initListeners, in that order, because each step uses fields that the step
 * before it assigned. The host context must be both a BookReaderActivity and a SearchListener, and
 * onDestroyView drops both references together with the binding.
 */
package app.bookshelf

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.SpannedString
import android.text.TextWatcher
import android.text.style.AbsoluteSizeSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AutoCompleteTextView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.beldedex.neatreader.core.datautils.BookReaderFacade
import com.beldedex.neatreader.r2.main.NeatApplication
import com.beldedex.neatreader.r2.nrshared.R
import com.beldedex.neatreader.model.KeywordResultNode
import com.beldedex.neatreader.r2.navigator.reader.BookReaderActivity
import com.beldedex.neatreader.utils.KeyboardUtils

import app.category.SearchResultAdapter
import app.databinding.KeywordSearchBinding
import app.di.component.FragmentComponent
import app.di.component.UiInjector
import app.listener.ItemScrollListener
import app.listener.ItemTapListener

import dialog.InsetsFragment

import logging.Logger

import javax.inject.Inject

/**
 * The class is its own View.OnClickListener, so the back and clear buttons share one onClick,
 * which tells them apart by view id.
 */
class SearchFragment : InsetsFragment(), View.OnClickListener {

    private lateinit var autoCompleteTextView: AutoCompleteTextView
    private lateinit var backImgBtn: ImageButton
    private lateinit var clearIv: ImageView
    private lateinit var resultCountTv: TextView
    private lateinit var countDivide: View
    private lateinit var resultRv: RecyclerView
    /**
     * Assigned only inside setupResultList when context is non-null; until then, any access throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var contentSearchAdapter: SearchResultAdapter

    private var readerCallback: ItemScrollListener? = null
    private var listener: SearchListener? = null
    /**
     * Filled by buildComponent().inject in onAttach, before super.onAttach runs; showSearchResults
     * takes its own BookReaderFacade parameter, which shadows this field there.
     */
    @Inject
    lateinit var bookReaderManager: BookReaderFacade

    /**
     * Non-null only between onCreateView and onDestroyView; initViews and onCreateView throw if it
     * is null.
     */
    private var binding: KeywordSearchBinding? = null

    companion object {

        private const val HAS_NAVIGATION_BAR = "HAS_NAVIGATION_BAR"

        /**
         * Creates a new instance of [SearchFragment]
         */
        fun newInstance(hasNavigationBar: Boolean): SearchFragment {
            // The flag goes into the arguments Bundle so that it survives the system recreating
            // the fragment.
            val args = Bundle().apply { putBoolean("HAS_NAVIGATION_BAR", hasNavigationBar) }
            return SearchFragment().apply { arguments = args }
        }

    }

    private fun initListeners() {
        backImgBtn.setOnClickListener(this)
        clearIv.setOnClickListener(this)
        autoCompleteTextView.setOnEditorActionListener { textView, i, keyEvent ->
            onEditorAction(textView, i, keyEvent)
        }
        autoCompleteTextView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
            }

            override fun beforeTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {
            }

            // Emptying the field, whether by deleting text or by the clear button's setText(""),
            // stops the host's search, blanks the count and list and hides the clear icon; any
            // non-empty text only makes sure the icon is visible.
            override fun onTextChanged(keyword: CharSequence, p1: Int, p2: Int, p3: Int) {
                if (keyword.isEmpty()) {
                    resetResults()
                    hideClearButton();
                } else {
                    showClearIcon();
                }
            }
        })
    }

    /**
     * Acts only for the search action with non-blank text, so a query of "  " trims to empty and
     * is ignored; the untrimmed text is sent. Old results are cleared before new ones arrive.
     * Returning false leaves the event unconsumed.
     */
    private fun onEditorAction(view: TextView, i: Int, event: KeyEvent?): Boolean {
        if (i == EditorInfo.IME_ACTION_SEARCH && autoCompleteTextView.text.toString().trim().isNotEmpty()) {
            resultCountTv.text = getString(R.string.searching)
            countDivide.visibility = View.VISIBLE
            listener?.onSearch(view, autoCompleteTextView.text.toString())
            contentSearchAdapter.clearData()
            showKeyboard()
        }
        return false
    }

    private fun buildComponent(): UiInjector =
        FragmentComponent
            .builder()
            .appComponent(NeatApplication.from(context).baseComponent)
            .build()

    /**
     * The isShown guard keeps repeated empty-text events from requesting focus again once the icon
     * is already gone.
     */
    private fun hideClearButton() {
        if (clearIv.isShown) {
            clearIv.visibility = View.GONE
            autoCompleteTextView.requestFocus()
            hideKeyboard()
        }
    }

    private fun showKeyboard() {
        KeyboardUtils.hideKeyboard(autoCompleteTextView)
    }

    /**
     * Runs once per view creation; the tap handler ignores taps while the adapter holds no rows.
     */
    private fun setupResultList() {
        context?.let {
            contentSearchAdapter = SearchResultAdapter(it)
            contentSearchAdapter.setDataList(ArrayList())
            val linearLayoutManager = LinearLayoutManager(it)
            resultRv.layoutManager = linearLayoutManager
            resultRv.addItemDecoration(DividerItemDecoration(it, DividerItemDecoration.VERTICAL))
            resultRv.adapter = contentSearchAdapter
            contentSearchAdapter.settextItemClickListener(object : ItemTapListener {
                override fun onItemTap(view: View, position: Int) {
                    if (contentSearchAdapter.dataCount > 0) {
                        // 3 is the action code passed to the reader for this panel
                        readerCallback?.onItemScrolled(view, position, 3)
                    }
                }
            })
        }
    }

    private fun initViews() {
        binding?.let {
            autoCompleteTextView = it.contentSearchInput
            backImgBtn = it.backButton
            clearIv = it.clearContentButton
            resultCountTv = it.resultCountText
            resultRv = it.contentSearchList
            countDivide = it.resultCountDivider
            // A 15 dip AbsoluteSizeSpan over the whole hint sizes the hint apart from the typed
            // text; SpannedString keeps an immutable copy.
            val hint = SpannableString(getString(R.string.hint_keyword_search))
            hint.setSpan(AbsoluteSizeSpan(15, true), 0, hint.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            autoCompleteTextView.hint = SpannedString(hint)
            applyInsets(it.contentLayout)
        } ?: throw IllegalArgumentException("Required value was null.")
    }

    private fun hideKeyboard() {
        KeyboardUtils.showKeyboard(autoCompleteTextView)
    }

    /**
     * Stops the host first, so no late batch refills the list just after it has been cleared here.
     */
    private fun resetResults() {
        listener?.stopSearch()
        resultCountTv.text = ""
        countDivide.visibility = View.GONE
        contentSearchAdapter.clearData()
    }

    private fun showClearIcon() {
        if (!clearIv.isShown) {
            clearIv.visibility = View.VISIBLE
        }
    }

    /**
     * Fills the search_complete format with the adapter's current row count; for example, 12
     * accumulated rows produce that message with 12.
     */
    fun showSearchCompleteCount() {
        resultCountTv.text = String.format(getString(R.string.search_complete),
            contentSearchAdapter.dataCount)
    }

    /**
     * Each cast throws ClassCastException if the host is not of that type, so this fragment can
     * attach only to an activity that implements both.
     */
    override fun onAttach(context: Context) {
        buildComponent().inject(this)
        super.onAttach(context)
        readerCallback = context as BookReaderActivity?
        listener = context as SearchListener
    }

    /**
     * Each call parses one JSON string. A non-empty batch is appended and refreshes the count
     * label, while an empty batch still reaches the adapter as an empty list and leaves the label
     * unchanged.
     */
    fun showSearchResults(result: String, bookReaderManager: BookReaderFacade, gson: Gson) {
        val results = KeywordResultNode.parseList(result, gson)
        if (results.isNotEmpty()) {
            contentSearchAdapter.appendResults(
                results.toMutableList(),
                bookReaderManager,
                true
            )
            resultCountTv.text = String.format(getString(R.string.search_result_count),
                contentSearchAdapter.dataCount)
        } else { // results可能为 [] 的情况
            Logger.log("内容搜索结果, 本spine无数据")
            contentSearchAdapter.appendResults(
                mutableListOf(),
                bookReaderManager,
                true
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = KeywordSearchBinding.inflate(inflater, container, false)
        initViews()
        setupResultList()
        initListeners()
        // The elvis throw converts a missing binding into an IllegalArgumentException instead of
        // returning null to the framework.
        return binding?.root ?: throw IllegalArgumentException("Required value was null.")
    }

    /**
     * All three references are cleared so that the destroyed view and the host are not kept alive
     * by the fragment.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        readerCallback = null
        listener = null
        binding = null
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (!isVisibleToUser) {
            hideKeyboard()
        } else {
            showKeyboard()
        }
    }

    override fun onResume() {
        super.onResume()
        showKeyboard()
        if (!isHidden) {
            // On resume, a visible panel tells the host to stop any search that is still running.
            listener?.stopSearch()
        }
    }

    override fun onPause() {
        super.onPause()
        if (!isHidden) {
            hideKeyboard()
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            com.beldedex.neatreader.r2.main.R.id.iv_clear_content -> {
                autoCompleteTextView.setText("")
                hideClearButton()
            }

            // Tells the host with position -1. If the label still shows the searching text, the
            // search is stopped and the label switches to the stopped message.
            com.beldedex.neatreader.r2.main.R.id.imgbtn_back -> {
                readerCallback?.onItemScrolled(view, -1, 3)
                if (resultCountTv.text == getString(R.string.searching)) {
                    listener?.stopSearch()
                    resultCountTv.text = getString(R.string.hint_keyword_search_stopped)
                }
            }
        }
    }

    /**
     * Implemented by the host activity; onSearch receives the raw field text, and stopSearch is
     * called from reset, resume, back and insets handling.
     */
    interface SearchListener {
        fun stopSearch()
        fun onSearch(view: View, query: String)
    }

    /**
     * Each time this is queried, it also notifies the host with a null view and position -1 and
     * stops the search, then always applies insets.
     */
    override fun shouldApplyInsets(): Boolean {
        readerCallback?.onItemScrolled(null, -1, 3)
        listener?.stopSearch()
        return true
    }
}
