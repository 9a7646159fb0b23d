/*
 * A search bar that also acts as an edit-mode toolbar. Text typed into the filter field is
 * debounced, trimmed and handed to a SearchListener only when the trimmed keyword differs from the
 * last one delivered. The subscription is tied to the host's ON_DESTROY event and registered with
 * DownloadManager under a caller-supplied tag, which lets resetSearch drop it and subscribe again.
 * setEditMode swaps the filter field for cancel, selected-count and select-all controls, whose
 * clicks go back to the same listener.
 */
package com.beldedex.neatreader.r2.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.reader.util.ClickGuard
import com.beldedex.neatreader.r2.nrshared.R
import com.beldedex.neatreader.utils.KeyboardUtils
import com.beldedex.neatreader.utils.setVisible
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import app.databinding.BookSearchViewBinding
import logging.Logger
import java.util.concurrent.TimeUnit
import rx.DownloadManager
import observables.TextObservables
import io.reactivex.android.schedulers.AndroidSchedulers

class BookSearchView : ConstraintLayout, View.OnClickListener {
    /** 搜索关键字 */
    private var searchKeyword = ""
    private val binding: BookSearchViewBinding
    /**
     * Assigned in each constructor before setupListeners reads it as the field hint.
     */
    private lateinit var searchHint: String

    /** 搜索事件回调 */
    private var searchListener: SearchListener? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0) {
        // The binding is inflated with this view as its parent before anything else, so
        // setupListeners can reach its children.
        binding = BookSearchViewBinding.inflate(LayoutInflater.from(context), this)
        val a = context.obtainStyledAttributes(attrs, com.beldedex.neatreader.r2.main.R.styleable.BookSearchView);
        try {
            // If the layout gives no search_hint attribute, the hint falls back to "Search
            // content".
            searchHint = a.getString(com.beldedex.neatreader.r2.main.R.styleable.BookSearchView_search_hint)?:"Search content"
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            a.recycle()
        }
        setupListeners()
    }

    constructor(context: Context) : super(context, null) {
        binding = BookSearchViewBinding.inflate(LayoutInflater.from(context), this)
        searchHint = "Search content"
        setupListeners()
    }

    /**
     * The view's context must be a LifecycleOwner, because the `as` cast throws otherwise. With
     * the 140 ms debounce, typing "abc" quickly emits only "abc", once, on the main thread. The
     * subscription is disposed at ON_DESTROY.
     */
    fun subscribeSearch(tag: String) {
        TextObservables.textChanges(binding.tvContentFilter)
                .debounce(140, TimeUnit.MILLISECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(context as LifecycleOwner, Lifecycle.Event.ON_DESTROY)))
                .subscribe({ charSequence: CharSequence -> handleSearchInput(this, charSequence) }) { throwable: Throwable -> logSearchError(throwable) }
                .also { disposable -> DownloadManager.getInstance().addDisposable(tag, disposable) }
    }

    /**
     * Returns false and changes nothing when the field is empty. Otherwise it drops the
     * subscription stored under tag, clears the text and keyword, hides the clear icon, subscribes
     * again under the same tag and returns true.
     */
    fun resetSearch(tag: String): Boolean {
        Logger.info("获取图书流程, 清除搜索内容: ${binding.tvContentFilter.text}")
        // The check uses the untrimmed text, so a field holding only spaces counts as non-empty
        // here.
        if (TextUtils.isEmpty(binding.tvContentFilter.text.toString())) {
            return false
        } else {
            DownloadManager.getInstance().removeDisposable(tag)
            binding.tvContentFilter.text.clear()
            searchKeyword = ""
            setVisible(binding.ivClearContentFilter, false)

            subscribeSearch(tag)
            return true
        }

    }

    /** 清除编辑框的焦点 */
    fun clearSearchFocus() {
        Logger.info("搜索流程, clearSearchFocus")
        binding.tvContentFilter.clearFocus()
        KeyboardUtils.hideKeyboard(binding.tvContentFilter)
    }

    /**
     * True shows the filter field and hides the edit controls; false does the reverse. The clear
     * icon is hidden in both cases.
     */
    fun setEditMode(editMode: Boolean) {
        if (editMode) {
            setVisible(binding.tvContentFilter, true)
            setVisible(binding.ivClearContentFilter, false)

            setVisible(binding.tvEditCancel, false)
            setVisible(binding.tvEditSelectedCount, false)
            setVisible(binding.tvEditSelectAll, false)

            // Resetting the labels matters because the select-all click decides its next state by
            // comparing the current label with R.string.select_all.
            binding.tvEditSelectAll.setText(R.string.select_all)
            binding.tvEditSelectedCount.setText(R.string.selected_count)

            clearSearchFocus()
        } else {
            setVisible(binding.tvContentFilter, false)
            setVisible(binding.ivClearContentFilter, false)

            setVisible(binding.tvEditCancel, true)
            setVisible(binding.tvEditSelectedCount, true)
            setVisible(binding.tvEditSelectAll, true)
        }
    }


    fun setSelectedCount(countText: String) {
        binding.tvEditSelectedCount.text = countText
    }

    fun getSearchContent(): String {
        return binding.tvContentFilter.text.toString()
    }

    // ================== 点击事件 ==================

    override fun onClick(v: View) {
        // Dispatches on the three views registered in setupListeners, and ignores any other id.
        val id = v.id
        if (id==com.beldedex.neatreader.r2.main.R.id.iv_clear_content_filter){
            if (ClickGuard.isNotDoubleClick()) {
                // Clearing the field text with an active subscription sends the empty text through
                // handleSearchInput. That call then runs clearSearchText(false), which tells the
                // listener the content is "".
                clearSearchText(true)
                KeyboardUtils.hideKeyboard(binding.tvContentFilter)
            }
        } else if (id==com.beldedex.neatreader.r2.main.R.id.tv_edit_cancel) {
            // The cancel button only forwards the click, so leaving edit mode is up to the
            // listener.
            if (searchListener!=null) {
                searchListener!!.onEditClick(v)
            }
        }else {
            if (id==com.beldedex.neatreader.r2.main.R.id.tv_edit_select_all) {
                // The label is switched before the listener is called, so the listener can read
                // the new text to learn whether everything is now selected.
                if (binding.tvEditSelectAll.text == context.getString(R.string.select_all)) {
                    binding.tvEditSelectAll.setText(R.string.no_select_all)
                } else  {
                    binding.tvEditSelectAll.setText(R.string.select_all)
                }
                searchListener?.onEditClick(v)
            }
        }
    }

    fun setSearchListener(bookSearchListener: SearchListener) {
        this.searchListener = bookSearchListener
    }

    interface SearchListener {
        /**
         * 搜索框内容发生变化的回调
         * @param content 输入框内容
         */
        fun onSearchTextChanged(content: String)
        fun onEditClick(view: View)
    }

    private fun setupListeners() {
        binding.tvContentFilter.hint = searchHint
        // The clear icon appears on focus only if the field already holds text.
        binding.tvContentFilter.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus: Boolean -> updateClearButtonOnFocus(this, hasFocus) }
        binding.tvEditCancel.setOnClickListener(this)
        binding.tvEditSelectAll.setOnClickListener(this)
        binding.ivClearContentFilter.setOnClickListener(this)
    }

    /**
     * 设置清除图标的显隐
     *
     * @param z true:有搜索内容的状态，展示清除图标
     */
    private fun setClearButtonVisible(z: Boolean) {
        setVisible(binding.ivClearContentFilter, z)
    }

    // 清除搜索内容
    private fun clearSearchText(autoClearFocus: Boolean) {
        if (autoClearFocus) {
            binding.tvContentFilter.text.clear()
            searchKeyword = ""
        } else {
            searchKeyword = ""
            if (searchListener != null) {
                searchListener!!.onSearchTextChanged("")
            }
        }
        setClearButtonVisible(false)
    }

    companion object {
        const val TAG_SEARCH_BOOKSHELF = "TAG_SEARCH_BOOKSHELF"
        const val TAG_SEARCH_CLOUD = "TAG_SEARCH_CLOUD"
        
        /**
         * Trims in two phases. While startTrimLength is 0, i moves past leading characters with
         * code <= 32. After the first visible character, j moves back over trailing ones. Example:
         * for "  ab " the result is i=2, j=3, so content is "ab". For "  " i passes j, and
         * subSequence(2, 2) gives an empty string.
         */
        private fun handleSearchInput(bookSearchView: BookSearchView, charSequence: CharSequence) {
            // 去掉首尾的空白字符
            var content: String
            var startTrimLength = 0
            var i = 0
            var j = charSequence.toString().length - 1
            while (i <= j) {
                val valueOf = if (startTrimLength == 0) charSequence.toString()[i] else charSequence.toString()[j]
                val z = valueOf.code <= 32
                if (startTrimLength == 0) {
                    if (!z) {
                        startTrimLength++
                    } else {
                        i++
                    }
                } else if (!z) {
                    break
                } else {
                    j--
                }
            }
            content = charSequence.toString().subSequence(i, j + 1).toString()
            Logger.debug("图书搜索, $content")
            // An empty result goes through clearSearchText(false). A result equal to searchKeyword
            // is ignored, so changing "ab" to "ab " sends nothing.
            if (TextUtils.isEmpty(content)) {
                bookSearchView.clearSearchText(false)
            } else if (bookSearchView.searchKeyword != content) {
                bookSearchView.setClearButtonVisible(true)
                bookSearchView.searchKeyword = content
                if (bookSearchView.searchListener != null) {
                    bookSearchView.searchListener!!.onSearchTextChanged(content)
                }
            }
        }

        private fun logSearchError(throwable: Throwable) {
            Logger.error(throwable, "图书搜索")
        }

        private fun updateClearButtonOnFocus(bookSearchView: BookSearchView, hasFocus: Boolean) {
            var hasFocus = hasFocus
            // Uses the raw text, so whitespace alone still shows the clear icon.
            hasFocus = hasFocus && bookSearchView.binding.tvContentFilter.text.isNotEmpty()
            bookSearchView.setClearButtonVisible(hasFocus)
        }
    }
}
