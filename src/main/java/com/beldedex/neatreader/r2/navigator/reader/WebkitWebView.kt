/*
 * A WebView that hosts the book-rendering web app and acts as the two-way bridge between it and
 * the reader screen. Native commands travel into the page as `MobileSdkApi` calls run through
 * `evaluateJavascript`. The page calls back through the `@JavascriptInterface` methods, which are
 * exposed under the name `android`. `initialize` must run first, then `initBookReadInfo`. Until
 * then, commands routed through `readerActivity` are skipped, and callbacks that read the
 * `lateinit` fields throw. Pagination state is shared through `bookReaderManager` and
 * `pendingPaginationParam`: a stored result is reused, otherwise the request is remembered while
 * the page computes one.
 */
package com.beldedex.neatreader.r2.navigator.reader

import logging.ErrorLogger
import android.annotation.SuppressLint
import android.content.Context
import android.os.BatteryManager
import android.view.ActionMode
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.google.gson.Gson
import com.beldedex.neatreader.r2.apiclient.exception.SdkException
import com.beldedex.neatreader.core.datautils.BookReaderFacade
import com.beldedex.neatreader.core.datautils.BookSyncRepository
import com.beldedex.neatreader.model.BookInfoForJson
import com.beldedex.neatreader.model.OpenPages
import com.beldedex.neatreader.model.PaginationDetail
import com.beldedex.neatreader.model.ParsedBookInfo
import com.beldedex.neatreader.model.UserSetting
import com.beldedex.neatreader.model.UserSettingExtra
import com.beldedex.neatreader.r2.nrshared.models.BookSettings
import com.beldedex.neatreader.r2.nrshared.models.DeviceInfo
import app.reader.util.DeviceUtils
import logging.Logger
import org.json.JSONObject
import org.readium.r2.streamer.Server.BookType
import readerapi.ReaderView

class WebkitWebView(context: Context) : WebView(context), ReaderView {

    /**
     * Set only by the gallery callbacks and read through `isImageDisplayed`, so it reflects
     * whether the page reported an open image gallery.
     */
    private var imageDisplayed = false
    /**
     * Serialized to the page by `getDeviceInfo`; `configurationChanged` swaps its width and height
     * in place.
     */
    private var deviceInfo: DeviceInfo? = null

    /**
     * These `lateinit` fields are assigned together in `initBookReadInfo`; any bridge callback
     * reading them earlier fails with `UninitializedPropertyAccessException`.
     */
    private lateinit var bookReadInfo: BookInfoForJson

    private lateinit var gson: Gson

    private lateinit var bookReaderManager: BookReaderFacade

    private lateinit var bookSettings: BookSettings

    private lateinit var bookLanguage: String

    /**
     * Taken from the view's context in `initBookReadInfo`; while it is null, every command wrapped
     * in `readerActivity?.runOnUiThread` does nothing.
     */
    private var readerActivity: BookReaderActivity? = null

    /**
     * Holds the argument of a `getBookPaginationInfo` call that found nothing stored, and is
     * handed to `syncProgress` with each computation callback; it is cleared once a stored result
     * is found.
     */
    private var pendingPaginationParam: String? = null


    @SuppressLint("SetJavaScriptEnabled")
    @Suppress("DEPRECATION")
    override fun initialize(container: FrameLayout, bookType: Int) {
        // This static switch applies to every WebView in the process, not just this one.
        WebView.setWebContentsDebuggingEnabled(false)

        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        container.addView(this)

        isVerticalScrollBarEnabled = false
        isHorizontalScrollBarEnabled = false

        // The wide viewport and overview mode let the page size its layout from its own viewport
        // settings rather than a default desktop width.
        settings.useWideViewPort = true

        settings.apply {
            loadWithOverviewMode = true
            // Script must be on, since every command and every callback goes through the page's
            // `MobileSdkApi` and the `android` bridge.
            settings!!.javaScriptEnabled = true
        }

        overScrollMode = OVER_SCROLL_NEVER

        // long presses are consumed only for PDF books
        setOnLongClickListener {
            // Returning true consumes the long press so the WebView's own handling, such as text
            // selection, does not start; other book types return false and keep the default.
            return@setOnLongClickListener bookType == BookType.PDF.value
        }

        setPadding(0, 0, 0, 0)
        // The page reaches this object as `android`, and on current platform versions only methods
        // marked `@JavascriptInterface` are callable.
        addJavascriptInterface(this, "android")

        webViewClient = WebkitWebViewClient()
    }

    /**
     * The view is detached before it is stopped and destroyed; after `destroy()` the instance
     * cannot be used again.
     */
    override fun destroyView() {
        (parent as ViewGroup?)?.removeView(this)
        stopLoading()
        settings!!.javaScriptEnabled = false
        removeAllViews()
        destroy()
    }

    override fun isImageDisplayed(): Boolean {
        return imageDisplayed
    }

    override fun loadBook(url: String) {
        loadUrl(url)
    }

    /**
     * Bridge callbacks arrive on a WebView background thread, while `evaluateJavascript` must run
     * on the UI thread, so every command hops through the activity.
     */
    override fun jumpToNextSpine() {
        readerActivity?.runOnUiThread {
            evaluateJavascript(
                "MobileSdkApi.jumpToNextSpine();", null
            )
        }
    }

    override fun jumpToPrevSpine() {
        readerActivity?.runOnUiThread {
            evaluateJavascript(
                "MobileSdkApi.jumpToPrevSpine();", null
            )
        }
    }

    /**
     * The integer is written into the script as a number literal.
     */
    override fun jumpToSpineStart(startIndex: Int) {
        readerActivity?.runOnUiThread {
            evaluateJavascript(
                "MobileSdkApi.jumpToSpineStart($startIndex);", null
            )
        }
    }

    override fun jumpToPageNumberPosition(startIndex: Int) {
        readerActivity?.runOnUiThread {
            evaluateJavascript(
                "MobileSdkApi.jumpToPageNumberPosition($startIndex);", null
            )
        }
    }

    /**
     * `noteData` is inserted unquoted, so it must already be a valid script expression such as a
     * JSON object.
     */
    override fun renderNoteHighlight(noteData: String) {
        Logger.tag("查看笔记完整信息").verbose(noteData)
        readerActivity?.runOnUiThread {
            evaluateJavascript(
                "MobileSdkApi.renderNoteHighlight($noteData);", null
            )
        }
    }

    fun updateNoteHighlight(noteData: String) {
        readerActivity?.runOnUiThread {
            evaluateJavascript(
                "MobileSdkApi.updateNoteHighlight($noteData);", null
            )
        }
    }

    override fun removeNoteHighlight(noteGuid: String) {
        readerActivity?.runOnUiThread {
            // `JSONObject.quote` wraps the text in double quotes and escapes it, so `ab"c` becomes
            // `"ab\"c"` and cannot break out of the call.
            evaluateJavascript(
                "MobileSdkApi.removeNoteHighlight(${JSONObject.quote(noteGuid)});", null
            )
        }
    }

    override fun removeSearchResultHighlight() {
        readerActivity?.runOnUiThread {
            evaluateJavascript(
                "MobileSdkApi.removeSearchResultHighlight();", null
            )
        }
    }

    override fun runKeywordSearch(content: String) {
        readerActivity?.runOnUiThread {
            // the search text is passed as an escaped JS string literal
            evaluateJavascript(
                "MobileSdkApi.runKeywordSearch(${JSONObject.quote(content)});", null
            )
        }
    }

    override fun stopKeywordSearch() {
        readerActivity?.runOnUiThread {
            evaluateJavascript(
                "MobileSdkApi.stopKeywordSearch();", null
            )
        }
    }

    override fun removeSelectionHighlight() {
        readerActivity?.runOnUiThread {
            evaluateJavascript(
                "MobileSdkApi.removeSelectionHighlight();", null
            )
        }
    }

    /**
     * `s` is inserted unquoted; a null `s` becomes the literal `null` in the call. Using `post`
     * rather than the activity keeps this working even when `readerActivity` is null.
     */
    override fun updateNote(s: String?) {
        Logger.info("同步流程, 笔记更新 thread: ${Thread.currentThread().name} 通知Js")
        // Sync results arrive on a worker thread; the WebView takes scripts on the UI thread only.
        post { evaluateJavascript("MobileSdkApi.updateNote($s);", null) }
    }

    override fun updateBookMark(s: String?) {
        Logger.info("同步流程, 书签更新 thread: ${Thread.currentThread().name} 通知Js")
        post { evaluateJavascript("MobileSdkApi.updateBookMark($s);", null) }

    }

    override fun initBookReadInfo(
        bookReadInfo: BookInfoForJson,
        bookReaderManager: BookReaderFacade,
        bookSettings: BookSettings,
        language: String,
        gson: Gson,
    ) {
        this.bookReadInfo = bookReadInfo
        this.gson = gson
        this.bookReaderManager = bookReaderManager
        this.bookSettings = bookSettings
        bookLanguage = language
        // The cast throws `ClassCastException` if the view was created with any other context.
        readerActivity = context as BookReaderActivity
    }

    override fun initDeviceInfo(deviceInfo: DeviceInfo?) {
        this.deviceInfo = deviceInfo
    }

    override fun applyReaderMode(readerMode: String) {
        readerActivity?.runOnUiThread {
            evaluateJavascript(
                "MobileSdkApi.changeReaderMode(${JSONObject.quote(readerMode)});", null
            )
        }
    }

    override fun applyUserSetting(userSetting: String) {
        readerActivity?.runOnUiThread {
            evaluateJavascript(
                "MobileSdkApi.setBookContentStyle($userSetting);", null
            )
        }
    }

    override fun applyUserSettingExtra(settingExtra: String) {
        readerActivity?.runOnUiThread {
            evaluateJavascript(
                "MobileSdkApi.changeExtraSetting($settingExtra);", null
            )
        }
    }

    override fun toNextPage() {
        readerActivity?.runOnUiThread {
            evaluateJavascript(
                "MobileSdkApi.goToNextPages();", null
            )
        }
    }

    override fun toPrevPage() {
        readerActivity?.runOnUiThread {
            evaluateJavascript(
                "MobileSdkApi.goToPrevPages();", null
            )
        }
    }

    /**
     * With no `deviceInfo`, nothing happens, not even the reload. Otherwise a 1080×2340 size
     * becomes 2340×1080, the activity is told the book is parsed again, and the page reloads.
     */
    override fun configurationChanged() {
        // the orientation changed, so width and height swap
        deviceInfo?.let {
            val tmp = it.webviewWidth
            it.webviewWidth = it.webviewHeight
            it.webviewHeight = tmp
            readerActivity?.onBookParsed(true)
            reload()
        }
    }

    override fun navigateMenuTo(menu: String?) {
        // `menu.toString()` turns a null menu into the text `null`, which is then quoted, so the
        // page receives the string `"null"` rather than a null value.
        readerActivity?.runOnUiThread {
            evaluateJavascript(
                "MobileSdkApi.jumpToTocPosition(${JSONObject.quote(menu.toString())});", null
            )
        }
    }

    override fun navigateNoteTo(noteGuid: String) {
        readerActivity?.runOnUiThread {
            evaluateJavascript(
                "MobileSdkApi.jumpToNoteHighlightPosition(${JSONObject.quote(noteGuid)});", null
            )
        }
    }

    override fun navigateKeyWordSearchResultTo(searchResultItem: String) {
        readerActivity?.runOnUiThread {
            evaluateJavascript(
                "MobileSdkApi.jumpToSearchHighlightPosition($searchResultItem);", null
            )
        }
    }

    override fun navigateBookMarkTo(bookMark: String) {
        readerActivity?.runOnUiThread {
            evaluateJavascript(
                "MobileSdkApi.jumpToBookMarkPosition($bookMark);", null
            )
        }
    }

    @JavascriptInterface
    fun onPageComputationUpdate(progress: String) {
        // Stage 1 marks an in-progress update and stage 2 (below) marks completion; the pending
        // parameter lets the activity tie results to the request that triggered them.
        readerActivity?.syncProgress(
            progress, 1, pendingPaginationParam
        )
    }

    @JavascriptInterface
    fun onPageComputationFinished(data: String) {
        // The finished data is parsed once, and its TOC page numbers are copied to `tocItems` so
        // the rest of the manager reads them directly.
        bookReaderManager.pagination = gson.fromJson(data, PaginationDetail::class.java)
        bookReaderManager.tocItems = bookReaderManager.pagination.tocItemPageNumber
        readerActivity?.syncProgress(
            data, 2, pendingPaginationParam
        )
    }

    @JavascriptInterface
    fun onPaginationChanged(s: String?) {
        Logger.error("同步流程[pageChanged], page: $s")
        // A null payload is ignored entirely, leaving progress and bookmark state unchanged.
        if (s != null) {
            val openPages = OpenPages.parse(s, gson)
            bookReaderManager.progress = openPages
            readerActivity?.showOpenPages(openPages)
            if (openPages.bookMark != null) {
                Logger.tag("测试书签").debug(
                    openPages.bookMark.toString() + " " + openPages.tocTitle
                )
                readerActivity?.showPageBookmarked()
            } else {
                Logger.tag("测试书签").debug(openPages.bookMark.toString())
                readerActivity?.showPageNotBookmarked()
            }
            // keep the current toc index in line with the page's toc href
            val index = bookReaderManager.pageCount
            // `-1` means no TOC index is known yet. A lookup result of `-1` means the href was not
            // found, and `pageCount` is left as it was.
            if (index == -1) {
                val href = openPages.tocHref
                bookReaderManager.getPageIndex(href).let {
                    if (it != -1) bookReaderManager.pageCount = it
                }
            } else if (bookReaderManager.tocItems.getOrNull(index)?.tocHref != openPages.tocHref) {
                bookReaderManager.getPageIndex(openPages.tocHref).let {
                    if (it != -1) bookReaderManager.pageCount = it
                }
            }
        }
    }

    @JavascriptInterface
    fun getAllBookInfo(): String {
        return gson.toJson(bookReadInfo)
    }

    @JavascriptInterface
    fun getBookPaginationInfo(param: String): String {
        // The realm is closed in `finally`, so it is released even if the query throws.
        val realm = BookSyncRepository.getInstance().realm
        val paginationList = try {
            BookSyncRepository.getInstance().getPaginations(
                realm, bookReaderManager.currentLocator, param
            )
        } finally {
            BookSyncRepository.getInstance().closeRealm(realm)
        }
        // Only the first stored entry is used; its detail string is parsed into the manager and
        // also returned unchanged to the page.
        return if (paginationList.isNotEmpty()) {
            pendingPaginationParam = null
            bookReaderManager.pagination = gson.fromJson(
                (paginationList[0].paginationDetail), PaginationDetail::class.java
            )
            readerActivity?.enableSeekBar()
            bookReaderManager.tocItems = bookReaderManager.pagination.tocItemPageNumber
            (paginationList[0].paginationDetail)
        } else {
            // no stored pagination: remember the request until computation finishes
            readerActivity?.showLoading()
            pendingPaginationParam = param
            // The text `null` is returned instead of pagination JSON, and the manager's pagination
            // is cleared until `onPageComputationFinished` fills it.
            bookReaderManager.pagination = null
            "null"
        }
    }

    @JavascriptInterface
    fun getDeviceInfo(): String {
        return gson.toJson(deviceInfo)
    }


    @JavascriptInterface
    fun getUserSetting(): String {
        // The current screen orientation is serialized along with the book settings and language.
        return UserSetting.serialize(
            bookSettings, bookLanguage, DeviceUtils.getOrientation(context), gson
        )
    }

    @JavascriptInterface
    fun getUserSettingExtra(): String {
        return UserSettingExtra.serialize(bookSettings, gson)
    }

    @JavascriptInterface
    fun getBatteryInfo(): Int {
        // Capacity is the battery charge as a percentage (0–100); the `!!` throws if the battery
        // service is unavailable.
        val bm = context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager?
        return bm!!.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
    }

    @JavascriptInterface
    fun onBookInfoParseFinished(json: String?) {
        Logger.tag("SDK回调, 图书加载完毕1").debug(json.toString())
        // A missing TOC becomes an empty list, and a cover image is loaded on the UI thread only
        // when the page supplied one.
        val info = gson.fromJson(json, ParsedBookInfo::class.java)
        bookReaderManager.pageInfos = info.bookToc ?: listOf()
        info.bookCoverBase64?.let {
            readerActivity?.runOnUiThread {
                readerActivity?.loadCoverImage(it)
            }
        }
    }

    @JavascriptInterface
    fun onBookOpened() {
        Logger.tag("测试阅读状态").debug("onBookOpened")
        readerActivity?.onBookParsed()
    }

    @JavascriptInterface
    fun onGalleryClosed() {
        Logger.tag("图片打开测试").debug("onGalleryClosed")
        imageDisplayed = false
    }

    @JavascriptInterface
    fun onGalleryOpened() {
        Logger.tag("图片打开测试").debug("onGalleryOpened")
        imageDisplayed = true
    }

    @JavascriptInterface
    fun onKeywordSearchFinished(totalResult: String) {
        readerActivity?.onSearchFinished(totalResult)
    }

    @JavascriptInterface
    fun onKeywordSearchUpdate(result: String) {
        readerActivity?.showResultOnUiThread(result)
    }

    @JavascriptInterface
    fun onSavingImg(s: String?) {
        Logger.tag("书内图片保存").debug("url: $s")
        // A null image URL is only logged; saving runs on the UI thread.
        if (s != null) readerActivity?.runOnUiThread {
            readerActivity?.saveImage2(s)
        }
    }

    @JavascriptInterface
    fun onSelectionEnd() {
        readerActivity?.showDismissSelectionNextTest()
    }

    @JavascriptInterface
    fun onSelectionStart() {
        readerActivity?.showSelectionNext()
    }

    @JavascriptInterface
    fun onWebAppError(data: String) {
        Logger.tag("webError测试").debug(data)
        // The user agent is attached before logging. The book's locator is added only when
        // `bookReaderManager` is set, because errors can arrive before `initBookReadInfo`.
        readerActivity?.runOnUiThread {
            readerActivity?.analytics?.also { l ->
                l.setUserAgent(settings.userAgentString)
            }
            if (::bookReaderManager.isInitialized) {
                readerActivity?.analytics?.logError(
                    "SDK错误, bookGuid: ${bookReaderManager.currentLocator}", SdkException(data)
                )
            } else {
                readerActivity?.analytics?.logError("SDK错误", SdkException(data))
            }

        }
    }

    @JavascriptInterface
    fun onWebAppReady() {
        readerActivity?.runOnUiThread {
            // This is the start-up handshake: the page reports it is ready, then native code asks
            // it to initialize and open the book.
            evaluateJavascript("MobileSdkApi.initAndOpenBook();", null)
        }
    }

    @JavascriptInterface
    fun openPageInBrowser(url: String) {
        readerActivity?.openUrlOnUiThread(url)
    }

    @JavascriptInterface
    fun showSelectionMenu(data: String) {
        Logger.tag("测试打开SelectionMenu").debug(data)
        readerActivity?.postNoteMessage(data)
    }

    @JavascriptInterface
    fun showContentCover() {
        Logger.tag("测试showContentCover").debug("showContentCover")
    }

    @JavascriptInterface
    fun closeContentCover() {
        Logger.tag("测试closeContentCover").debug("closeContentCover")
    }

    @JavascriptInterface
    fun closeSelectionMenu() {
        Logger.tag("closeSelectionMenu").debug("关闭")
        readerActivity?.syncReadingData()
    }

    @JavascriptInterface
    fun showNoteEditWindow(noteData: String) {
        Logger.tag("测试打开NoteEditWindow").debug(noteData)
        readerActivity?.postNoteData(noteData)
    }

    @JavascriptInterface
    fun showControlBar() {
        Logger.error("showControlBar")
        readerActivity?.refreshOnUiThread()
    }

    /**
     * All four overloads ignore the callback and return an empty action mode, so the system
     * selection menu never appears; the page's own selection menu is used instead.
     */
    override fun startActionMode(callback: ActionMode.Callback): ActionMode {
        return stubActionMode()
    }

    override fun startActionModeForChild(
        originalView: View?, callback: ActionMode.Callback?
    ): ActionMode {
        return stubActionMode()
    }

    override fun startActionMode(callback: ActionMode.Callback, type: Int): ActionMode {
        return stubActionMode()
    }

    override fun startActionModeForChild(
        originalView: View?, callback: ActionMode.Callback?, type: Int
    ): ActionMode {
        return stubActionMode()
    }

    fun dismissAction() {
        // Clearing focus ends the WebView's focused selection state before the empty mode is
        // finished.
        clearFocus()
        stubActionMode().finish()
    }

    // an empty action mode keeps the system selection menu from appearing
    fun stubActionMode(): ActionMode = WebkitWebViewActionMode()


}
