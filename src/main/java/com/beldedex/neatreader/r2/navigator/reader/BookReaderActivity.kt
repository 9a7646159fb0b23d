/*
 * Runs the reading screen. onCreate injects dependencies, reads the intent extras and the stored
 * settings, restores the book's stored state into the shared BookReaderFacade, and then either
 * opens the book in a WebkitWebView or shows the missing-book dialog. The page reports back
 * through the public runOnUiThread methods: pagination, progress, bookmark state, selection,
 * search results, cover and images. Those methods update the facade, write to the store through
 * BookSyncRepository and BookProgressSync, and drive the bars and panels. Panels are fragments in
 * frame_container, found by tag, and settings changes are saved with SharedPreferenceHelper and
 * sent to the page as JSON. onBeforeExit clears the facade and passes refreshFlag to MainActivity.
 */
package com.beldedex.neatreader.r2.navigator.reader

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.util.Base64
import android.view.KeyEvent
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import app.account.AccountActions
import app.bookshelf.BookMenuFragment
import app.bookshelf.BookmarkFragment
import app.bookshelf.FontSettingsFragment
import app.bookshelf.KeywordSearchNavFragment
import app.bookshelf.NoteBottomFragment
import app.bookshelf.NoteEditFragment
import app.bookshelf.ReaderOptionsFragment
import app.bookshelf.ReaderSettingsFragment
import app.bookshelf.SearchFragment
import app.databinding.ReaderActivityBinding
import app.di.component.ReaderComponent
import app.di.module.ReaderModule
import app.dialog.AlertMessageDialog
import app.dialog.BookRemoveDialog
import app.dialog.ReaderSettingsDialog
import app.dialog.SelectionMenu
import app.dialog.UnavailableDialog
import app.listener.CheckedChangeListener
import app.listener.ItemScrollListener
import app.listener.ItemTouchListener
import app.listener.NoteItemListener
import app.listener.SettingsListener
import app.reader.util.DeviceInfo2
import app.reader.util.DeviceUtils
import app.reader.util.ReaderLinks
import app.reader.util.ToastHelper
import com.beldedex.neatreader.core.datautils.BookListManager
import com.beldedex.neatreader.core.datautils.BookProgressSync
import com.beldedex.neatreader.core.datautils.BookReaderFacade
import com.beldedex.neatreader.core.datautils.BookSyncRepository
import com.beldedex.neatreader.model.BookInfoForJson
import com.beldedex.neatreader.model.BookMarkNode
import com.beldedex.neatreader.model.BookMeta
import com.beldedex.neatreader.model.BookNote
import com.beldedex.neatreader.model.NoteMessage
import com.beldedex.neatreader.model.OpenPages
import com.beldedex.neatreader.model.ReadProgress
import com.beldedex.neatreader.model.ReadRecord
import com.beldedex.neatreader.model.ReadResult
import com.beldedex.neatreader.model.SpineNode
import com.beldedex.neatreader.model.UserSetting
import com.beldedex.neatreader.model.UserSettingExtra
import com.beldedex.neatreader.r2.database.BookInfo
import com.beldedex.neatreader.r2.main.NeatApplication
import com.beldedex.neatreader.r2.main.R
import com.beldedex.neatreader.r2.nrshared.models.BookSettings
import com.beldedex.neatreader.r2.nrshared.models.Language
import com.beldedex.neatreader.r2.nrshared.models.LineHeight
import com.beldedex.neatreader.r2.nrshared.models.ReaderMode
import com.beldedex.neatreader.r2.nrshared.utils.ImageFormat
import com.beldedex.neatreader.r2.ui.MainActivity
import com.beldedex.neatreader.utils.BookOpener
import com.beldedex.neatreader.utils.BookUtils
import com.beldedex.neatreader.utils.KeyboardUtils
import com.beldedex.neatreader.utils.SharedPreferenceHelper
import com.google.gson.Gson
import config.AppVersionProvider
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import logging.ErrorLogger
import logging.Logger
import org.readium.r2.streamer.Server.BookType
import java.io.File
import java.net.URL
import java.util.concurrent.Callable
import javax.inject.Inject
import com.beldedex.neatreader.r2.nrshared.R as SharedR

/**
 * The reading screen. The book is laid out by the reader page in [WebkitWebView]; this activity
 * hosts it, keeps the reading state (progress, bookmarks, notes) in the store, and shows the
 * panels for contents, notes, bookmarks, search and settings. Extras are those BookOpener puts.
 */
class BookReaderActivity : BaseReaderActivity(), View.OnClickListener, ItemScrollListener,
    SettingsListener, KeywordSearchNavFragment.NavButtonListener, SearchFragment.SearchListener,
    BookRemoveDialog.BookRemoveListener, NoteEditFragment.NoteEditListener, NoteItemListener,
    CheckedChangeListener {

    companion object {
        /**
         * Intent extra keys. onCreate falls back to an empty string for the guid, path and file
         * name, to null for the cover, to false for the synced flag and to EPUB for the type.
         */
        const val KEY_BOOK_GUID = "key_book_guid"
        const val KEY_PUBLICATION_PATH = "key_publication_path"
        const val KEY_FILE_NAME = "key_file_name"
        const val KEY_COVER_PATH = "key_cover_path"
        const val KEY_IS_SYNCED = "key_is_synced"
        const val KEY_FILE_TYPE = "key_file_type"

        /**
         * Fragment tags for showPanel, hidePanel and removePanel. Because a panel is looked up by
         * its tag before it is created, each panel is added once and then reused.
         */
        private const val TAG_MENU = "TAG_BOOK_MENU"
        private const val TAG_NOTE_LIST = "TAG_NOTE_LIST"
        private const val TAG_BOOKMARK_LIST = "TAG_BOOKMARK_LIST"
        private const val TAG_SEARCH = "TAG_SEARCH"
        private const val TAG_FONT = "TAG_FONT_SETTINGS"
        private const val TAG_MORE = "TAG_MORE_SETTINGS"
        private const val TAG_OPTIONS = "TAG_READER_OPTIONS"
        private const val TAG_NOTE_EDIT = "TAG_NOTE_EDIT"
        private const val TAG_SEARCH_NAV = "TAG_SEARCH_NAV"
        private const val TAG_SETTINGS_DIALOG = "TAG_SETTINGS_DIALOG"

        // Panel codes the fragments report through onItemScrolled, in this order.
        private val PANEL_TAGS = arrayOf(TAG_MENU, TAG_NOTE_LIST, TAG_BOOKMARK_LIST, TAG_SEARCH, TAG_FONT, TAG_MORE, TAG_OPTIONS)

        // Sync subjects of BookProgressSync.enqueueSingleSync.
        private const val SUBJECT_PROGRESS = 3
        /**
         * Subject that saveBookmarks passes to saveRecord, so a stored bookmark change is queued
         * for upload under it.
         */
        private const val SUBJECT_BOOKMARK = 4
        /**
         * Subject that saveNotes passes to saveRecord for highlight and note changes.
         */
        private const val SUBJECT_NOTE = 5

        // Font size steps of the settings dialog stay inside these bounds.
        private const val MIN_FONT_SIZE = 12
        /**
         * onTabChanged clamps the result of a step to these bounds. For example, size 39 plus a
         * step of 2 gives 41, which becomes 40.
         */
        private const val MAX_FONT_SIZE = 40
        /**
         * applyBrightness uses nightModeLight only when colorTheme equals this value; every other
         * theme uses dayModeLight.
         */
        private const val NIGHT_THEME = 5
        /**
         * Colour index given to each NoteEditFragment that showNoteEditor creates.
         */
        private const val DEFAULT_NOTE_COLOR_INDEX = 0

        // Minutes for the off-screen options 1..4.
        private val OFF_SCREEN_MINUTES = intArrayOf(0, 5, 15, 30)
    }

    /**
     * Set by ReaderComponent.inject at the start of onCreate. None of these fields can be read
     * before that call.
     */
    @Inject lateinit var gson: Gson
    @Inject lateinit var bookReaderFacade: BookReaderFacade
    @Inject lateinit var bookListManager: BookListManager
    @Inject lateinit var spHelper: SharedPreferenceHelper
    @Inject lateinit var selectionMenu: SelectionMenu
    @Inject lateinit var bookProgressSync: BookProgressSync
    @Inject lateinit var analytics: ErrorLogger
    @Inject lateinit var accountActions: AccountActions

    /**
     * Inflated in onCreate. The setter is private, so other classes can read the binding but
     * cannot replace it.
     */
    lateinit var binding: ReaderActivityBinding
        private set
    /**
     * Created only in openBook. When the book is missing it stays unset, which is why callbacks
     * that can run in that state check ::webView.isInitialized first.
     */
    lateinit var webView: WebkitWebView
        private set

    /**
     * Loaded from SharedPreferenceHelper in onCreate. The settings callbacks change it in place
     * and then save it back with saveBookSettings.
     */
    private lateinit var settings: BookSettings
    private lateinit var bookGuid: String
    private lateinit var publicationPath: String
    private lateinit var fileName: String
    /**
     * Null when the intent has no cover. loadCoverImage sets it after it stores a cover taken from
     * the page.
     */
    private var coverPath: String? = null
    /**
     * Only a synced book is reconciled with the server in syncWithServer.
     */
    private var isSynced = false
    /**
     * A BookType value. EPUB needs a parsed publication in ensurePublication, and PDF is the only
     * type that shows the share button.
     */
    private var fileType = BookType.EPUB.value

    /** Key of the book's language group in BookSettings.fontFamilyMap ("zh" or "en"). */
    private var bookLanguage = Language.ENGLISH.value
    /**
     * Font for bookLanguage, taken from fontFamilyMap in openBook. onNameEdited replaces it when
     * the user picks another font.
     */
    private var bookFont = ""
    /**
     * Read from SharedPreferenceHelper. It changes how the language group is worked out and is
     * passed to the settings dialog and the font panel.
     */
    private var isIntl = false
    /**
     * The book model built in openBook. showOpenPages keeps its progress current, and onNameEdited
     * sends it to the page again with the new font.
     */
    private var bookReadInfo: BookInfoForJson? = null

    /**
     * Holds every Rx subscription started here, so that onDestroy can dispose of all of them at
     * once.
     */
    private val disposables = CompositeDisposable()
    /**
     * Inflated from the ViewStub the first time a bookmarked page shows. It stays null until then.
     */
    private var bookmarkRibbon: View? = null
    /**
     * Lets refreshOnUiThread flip the bars between shown and hidden.
     */
    private var barsShown = false
    /**
     * True between the page's selection start and selection end. While it is true, a tap on the
     * page does not toggle the bars.
     */
    private var selecting = false
    /**
     * Index of the search result currently shown. It is -1 before the first result and is reset on
     * each new query.
     */
    private var searchIndex = -1
    /**
     * URL of the image waiting for the storage permission. Both permission handlers clear it.
     */
    private var pendingImageUrl: String? = null

    /**
     * Returns 30 until onCreate has loaded settings; after that it returns the user's off-screen
     * time.
     */
    override val autoHideDelay: Int
        get() = if (::settings.isInitialized) settings.offScreenTime else 30

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs first, so the injected fields are set before super.onCreate and before
        // everything else in this method.
        ReaderComponent.builder()
            .module(ReaderModule(this))
            .appComponent(NeatApplication.fromContext(this).baseComponent)
            .build()
            .inject(this)
        super.onCreate(savedInstanceState)
        binding = ReaderActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Extras are read before anything uses them. A missing guid or path gives an empty string,
        // and the missing-book checks below then reject it.
        bookGuid = intent.getStringExtra(KEY_BOOK_GUID) ?: ""
        publicationPath = intent.getStringExtra(KEY_PUBLICATION_PATH) ?: ""
        fileName = intent.getStringExtra(KEY_FILE_NAME) ?: ""
        coverPath = intent.getStringExtra(KEY_COVER_PATH)
        isSynced = intent.getBooleanExtra(KEY_IS_SYNCED, false)
        fileType = intent.getIntExtra(KEY_FILE_TYPE, BookType.EPUB.value)
        // Settings must be loaded before applyBrightness, which reads the theme and the light
        // levels.
        settings = spHelper.getBookSettings(this)
        isIntl = spHelper.isInternationalServer()

        initControls()
        applyBrightness()
        // The reader starts with the top and bottom bars hidden.
        setBarsShown(false)

        // Because of the || short-circuit, the file check runs only when the store knows the book,
        // and ensurePublication runs only when the file exists. Any failure shows the dialog and
        // skips openBook and the sync.
        val bookInfo = loadLocalState()
        if (bookInfo == null || !File(publicationPath).isFile || !ensurePublication()) {
            showNoBookDialog()
            return
        }
        // The book opens from local data first. syncWithServer then replaces that data only when
        // the server's data wins.
        openBook(bookInfo)
        syncWithServer(bookInfo)
    }

    /** Reads the book's stored state into the facade; null when the store has no such book. */
    private fun loadLocalState(): BookInfo? {
        // Every store access in this class follows the same pattern: open a realm, use it, and
        // close it in finally.
        val repository = BookSyncRepository.getInstance()
        val realm = repository.realm
        return try {
            // The early return inside try still runs the finally block, so the realm is closed on
            // that path too.
            if (repository.findBookInfo(realm, bookGuid) == null) return null
            val readInfo = repository.getBookAndSyncTask(realm, bookGuid)
            // The second argument is 1 here, for the stored state, and 2 in onServerReadInfo, for
            // the server's response.
            bookReaderFacade.restoreState(readInfo.bookInfo, 1)
            bookReaderFacade.currentLocator = bookGuid
            readInfo.bookInfo
        } finally {
            repository.closeRealm(realm)
        }
    }

    /**
     * BookOpener sets the EPUB's publication before starting this screen; after the process was
     * recreated it is parsed and registered with the book server again.
     */
    private fun ensurePublication(): Boolean {
        // Types other than EPUB need no publication here.
        if (fileType != BookType.EPUB.value) return true
        // A publication already in the facade is used as it is.
        if (bookReaderFacade.publication != null) return true
        // A failed parse returns false, which sends onCreate to the missing-book dialog.
        val box = BookOpener.parseEpub2(publicationPath).pubBox ?: return false
        // The book is registered under "/" plus fileName, the same path that openBook builds into
        // bookUrl.
        NeatApplication.fromContext(this).addBook(box, "/$fileName", fileType)
        bookReaderFacade.setPublication(box.publication)
        return true
    }

    private fun openBook(bookInfo: BookInfo) {
        // The publication is null for a book without one. In that case the language is empty, the
        // contents and spine are null, and the content base URL is empty.
        val publication = bookReaderFacade.publication
        val language = publication?.let { ReaderLinks.detectLanguage(it.metadata) } ?: ""
        // Only the ZH group maps to the CHINA key; every other group, including an empty language,
        // maps to the ENGLISH key.
        bookLanguage = if (ReaderLinks.getLanguageGroup(language, isIntl) == ReaderLinks.ZH) {
            Language.CHINA.value
        } else {
            Language.ENGLISH.value
        }
        // Uses the default font when the map is null or has no entry for this language group.
        bookFont = settings.fontFamilyMap?.get(bookLanguage) ?: com.beldedex.neatreader.r2.nrshared.models.BookFont.DEFAULT.value

        val bookUrl = "http://127.0.0.1:${AppVersionProvider.basePort}/$fileName"
        // The spine is numbered by list position. A missing href or media type becomes an empty
        // string.
        val info = BookInfoForJson.BookInfoForJsonBuilder()
            .setFileType(fileType)
            .setBookMeta(
                BookMeta.BookMetaBuilder()
                    .withTitle(bookInfo.bookName ?: fileName)
                    .withLanguage(language.ifEmpty { null })
                    .build()
            )
            .setBookToc(publication?.tableOfContents)
            .setBookContentBaseUrl(if (publication != null) bookUrl else "")
            .setBookSpineItems(publication?.spine?.mapIndexed { index, link ->
                SpineNode.Builder().setIndex(index).setHref(link.href ?: "")
                    .setMediaType(link.typeLink ?: "").setPageSpread("").setDirection("default").build()
            })
            .setNotes(bookReaderFacade.highlights)
            .setNoteUpdateTime(bookInfo.noteUpdateTime)
            .setReadProgress(ReadProgress.fromJsonSafe(bookReaderFacade.readProgress, gson, analytics))
            .setReadProgressUpdateTime(bookInfo.readProgressUpdateTime)
            .setBookMarks(bookReaderFacade.bookmarks)
            .setBookMarkUpdateTime(bookInfo.bookMarkUpdateTime)
            .setBookFileUrl(bookUrl)
            .build()
        // Kept so that later progress and font changes can update this same object.
        bookReadInfo = info

        // The view is attached and given the book data and device data before loadBook, which is
        // the last step.
        webView = WebkitWebView(this)
        webView.initialize(binding.frameReaderContainer, fileType)
        webView.initBookReadInfo(info, bookReaderFacade, settings, bookFont, gson)
        webView.initDeviceInfo(createDeviceInfo())
        // The loading view stays visible until onBookParsed or syncProgress hides it.
        binding.blvReader.isVisible = true
        // The reader page comes from the same local server as the book.
        webView.loadBook("http://127.0.0.1:${AppVersionProvider.basePort}/reader/index.html")
    }

    /**
     * Converts pixels to density-independent units by dividing by the density. For example, 2400
     * px at density 3.0 gives 800. The status bar inset is 0 while the window has no insets yet.
     */
    private fun createDeviceInfo() = resources.displayMetrics.let { dm ->
        val top = ViewCompat.getRootWindowInsets(window.decorView)
            ?.getInsets(WindowInsetsCompat.Type.statusBars())?.top ?: 0
        DeviceInfo2.createDeviceInfo(
            this, (dm.heightPixels / dm.density).toInt(), (dm.widthPixels / dm.density).toInt(),
            (top / dm.density).toInt(), spHelper.isChineseLanguage()
        )
    }

    /**
     * A synced book of a logged-in user is reconciled with the server (local changes first, when
     * there are any). Server data that wins is pushed to the page; an invalid account gets the
     * disabled-account dialog. Failures and the 5 s timeout keep the local data.
     */
    private fun syncWithServer(bookInfo: BookInfo) {
        // A null token means no user is logged in, so nothing is synced.
        val token = spHelper.userToken
        if (!isSynced || token == null) return
        val deviceId = spHelper.deviceId ?: ""
        val repository = BookSyncRepository.getInstance()
        val realm = repository.realm
        // The sync task is read in its own realm, which is closed before the network call starts.
        val syncTask = try {
            repository.getBookAndSyncTask(realm, bookGuid).syncTask
        } finally {
            repository.closeRealm(realm)
        }
        // A pending local sync task is uploaded first. Without one, the server's progress for the
        // book is fetched.
        val request = if (syncTask != null) {
            bookProgressSync.uploadLocalState(token, deviceId, bookGuid, syncTask)
        } else {
            bookProgressSync.fetchServerProgress(token, deviceId, bookInfo)
        }
        // The request runs on the IO scheduler and its result arrives on the main thread. A
        // failure is only logged, so the local data stays.
        disposables.add(
            request.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onServerReadInfo(it) }, { Logger.error(it, "reader sync") })
        )
    }

    private fun onServerReadInfo(result: ReadResult) {
        // The Empty object is compared by identity. The listener is set only when
        // showDisabledAccountDialog returns a dialog.
        if (result === ReadResult.Empty) {
            accountActions.showDisabledAccountDialog(supportFragmentManager)?.listener = object : ItemTouchListener {
                override fun onItemTouch(view: View, position: Int) {
                    // The shelf is cleared, and onLoggedOut runs whether the clearing succeeds or
                    // fails.
                    disposables.add(
                        accountActions.clearLocalShelf(applicationContext)
                            .subscribe({ DeviceInfo2.onLoggedOut(applicationContext) }, { e ->
                                Logger.errorWithMessage(e, "disabled account")
                                DeviceInfo2.onLoggedOut(applicationContext)
                            })
                    )
                }
            }
            return
        }
        // Only a Success that has a body and result 2 changes anything. Every other result keeps
        // the local data.
        val success = result as? ReadResult.Success ?: return
        val response = success.serverBookReadInfoResBody ?: return
        if (success.result != 2) return
        bookReaderFacade.restoreState(response, 2)
        // The lists were replaced, so panels holding the old ones are built again.
        removePanel(TAG_NOTE_LIST)
        removePanel(TAG_BOOKMARK_LIST)
        // The panels are dropped even without a page, but the page updates below need the view.
        if (!::webView.isInitialized) return
        // The page receives the notes and bookmarks first and is then moved to the server's
        // reading position.
        webView.updateNote(BookNote.toJson(bookReaderFacade.highlights, gson))
        webView.updateBookMark(BookMarkNode.toJson(bookReaderFacade.bookmarks, gson))
        bookReaderFacade.readProgress?.let { webView.navigateBookMarkTo(it) }
    }

    /**
     * Every button sends its click to onClick, which dispatches on the view id.
     */
    private fun initControls() {
        with(binding) {
            contentTopLeftArrow.setOnClickListener(this@BookReaderActivity)
            contentTopSearch.setOnClickListener(this@BookReaderActivity)
            contentTopBookmark.setOnClickListener(this@BookReaderActivity)
            contentTopPdfShare.setOnClickListener(this@BookReaderActivity)
            // The share button is shown only for PDF books.
            contentTopPdfShare.isVisible = fileType == BookType.PDF.value
            contentBotPrevious.setOnClickListener(this@BookReaderActivity)
            contentBotNext.setOnClickListener(this@BookReaderActivity)
            rbtnMenu.setOnClickListener(this@BookReaderActivity)
            rbtnNote.setOnClickListener(this@BookReaderActivity)
            rbtnBookmark.setOnClickListener(this@BookReaderActivity)
            rbtnSetting.setOnClickListener(this@BookReaderActivity)
            viewLayerMid.setOnClickListener(this@BookReaderActivity)
            ibtnIndicatorAction.setOnClickListener(this@BookReaderActivity)
            // Starts unselected; showBookmarkState sets it once the page reports its bookmark
            // state.
            contentTopBookmark.setImageResource(R.drawable.ic_bookmark_unselected)
            // Page jumps wait for the pagination.
            sbContentBot.isEnabled = false
            // The seek bar shows the target page while it is dragged and jumps only when it is
            // released.
            sbContentBot.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    // Only user drags update the indicator. Progress set in showOpenPages does not
                    // show it.
                    if (fromUser) showIndicator(progress)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) = showIndicator(seekBar.progress)

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    llIndicator.isVisible = false
                    // The jump uses the position where the thumb was released.
                    webView.jumpToPageNumberPosition(seekBar.progress)
                }
            })
        }
    }

    /**
     * Takes the last contents entry whose page number is at most page. A missing or non-numeric
     * page number counts as Int.MAX_VALUE and does not match. For example, with entries at pages
     * 1, 10 and 25, page 12 picks the entry at 10 and shows "12 / max".
     */
    private fun showIndicator(page: Int) {
        binding.llIndicator.isVisible = true
        val title = bookReaderFacade.pagination?.tocItemPageNumber
            ?.lastOrNull { (it.pageNumber?.toIntOrNull() ?: Int.MAX_VALUE) <= page }?.tocTitle?.lastOrNull()
        // Uses the last part of the entry's title with every "**" removed, or an empty text when
        // no entry matched.
        binding.tvIndicatorTitle.text = title?.replace("**", "") ?: ""
        binding.tvIndicatorPgs.text = "$page / ${binding.sbContentBot.max}"
    }

    override fun onClick(v: View) {
        when (v.id) {
            // onBeforeExit runs before finish so that MainActivity receives any pending refresh.
            R.id.content_top_left_arrow -> {
                onBeforeExit()
                finish()
            }
            R.id.content_top_search -> showPanel(TAG_SEARCH) { SearchFragment.newInstance(hasNavigationBar()) }
            R.id.content_top_bookmark -> toggleBookmark()
            R.id.content_top_pdf_share -> shareBookFile()
            // These buttons move between spine items, not single pages.
            R.id.content_bot_previous -> webView.jumpToPrevSpine()
            R.id.content_bot_next -> webView.jumpToNextSpine()
            R.id.rbtn_menu -> showPanel(TAG_MENU) { BookMenuFragment.newInstance(hasNavigationBar()) }
            R.id.rbtn_note -> showPanel(TAG_NOTE_LIST) { NoteBottomFragment.newInstance(hasNavigationBar()) }
            R.id.rbtn_bookmark -> showPanel(TAG_BOOKMARK_LIST) { BookmarkFragment.newInstance(hasNavigationBar()) }
            // Settings open as a dialog, not as a panel in frame_container.
            R.id.rbtn_setting -> showSettingsDialog()
            // The middle layer is visible only while the bars are shown, so a tap on it hides
            // them.
            R.id.view_layer_mid -> setBarsShown(false)
            R.id.ibtn_indicator_action -> binding.llIndicator.isVisible = false
        }
    }

    /* Panels: each is added once to frame_container, then shown and hidden. */

    private fun showPanel(tag: String, create: () -> Fragment) {
        // The bars close first. An existing fragment under tag is shown again with its state;
        // otherwise create builds one and it is added under tag. create runs only in the add case.
        setBarsShown(false)
        val existing = supportFragmentManager.findFragmentByTag(tag)
        if (existing != null) {
            supportFragmentManager.beginTransaction().show(existing).commit()
        } else {
            supportFragmentManager.beginTransaction().add(R.id.frame_container, create(), tag).commit()
        }
    }

    /**
     * Does nothing when there is no panel with this tag or it is already hidden.
     */
    private fun hidePanel(tag: String) {
        val fragment = supportFragmentManager.findFragmentByTag(tag) ?: return
        if (!fragment.isHidden) supportFragmentManager.beginTransaction().hide(fragment).commit()
    }

    /**
     * Removal discards the panel, so the next showPanel builds a new one from the current data.
     */
    private fun removePanel(tag: String) {
        val fragment = supportFragmentManager.findFragmentByTag(tag) ?: return
        supportFragmentManager.beginTransaction().remove(fragment).commit()
    }

    /**
     * A bottom navigation bar inset greater than 0 counts as a bar. With no insets yet the result
     * is false.
     */
    private fun hasNavigationBar(): Boolean =
        (ViewCompat.getRootWindowInsets(binding.root)?.getInsets(WindowInsetsCompat.Type.navigationBars())?.bottom ?: 0) > 0

    /** JS showControlBar: the page was tapped in its middle. */
    fun refreshOnUiThread() = runOnUiThread {
        // Taps are ignored while text is being selected.
        if (!selecting) setBarsShown(!barsShown)
    }

    private fun setBarsShown(shown: Boolean) {
        barsShown = shown
        binding.llLayerTop.isVisible = shown
        binding.llLayerBot.isVisible = shown
        // While the bars show, a tap between them closes them instead of reaching the page.
        binding.viewLayerMid.isVisible = shown
    }

    /**
     * Panel codes: 0 contents, 1 notes, 2 bookmarks, 3 search, 4 font, 5 more settings, 6
     * options. Position -1 closes the panel; any other position is the tapped row.
     */
    override fun onItemScrolled(v: View?, scrollState: Int, pos: Int) {
        // The tapped row arrives in scrollState and the panel code arrives in pos.
        val position = scrollState
        // Panel codes outside 0..6 are ignored.
        if (pos !in PANEL_TAGS.indices) return
        // A row 0 or above navigates the page. A row outside the list is skipped by getOrNull, but
        // the panel still closes.
        if (position >= 0) {
            when (pos) {
                0 -> bookReaderFacade.tocItems.getOrNull(position)?.let { webView.navigateMenuTo(it.tocHref) }
                1 -> bookReaderFacade.highlights.getOrNull(position)?.let { webView.navigateNoteTo(it.guid) }
                2 -> bookReaderFacade.bookmarks.getOrNull(position)?.let { webView.navigateBookMarkTo(gson.toJson(it)) }
                // A picked search result replaces the search panel with the result navigator. The
                // return skips the hiding step below.
                3 -> {
                    showSearchResult(position)
                    hidePanel(TAG_SEARCH)
                    showPanel(TAG_SEARCH_NAV) { KeywordSearchNavFragment.newInstance() }
                    return
                }
            }
        }
        // The options panel is removed because onSettingsClick builds a new one for each option
        // type. Every other panel is hidden. For example, pos 2 with row -1 hides the bookmark
        // list.
        if (pos == 6) removePanel(TAG_OPTIONS) else hidePanel(PANEL_TAGS[pos])
    }

    /**
     * An index outside the results returns without changing searchIndex. So with 10 results and
     * searchIndex 9, "next" asks for index 10 and nothing happens.
     */
    private fun showSearchResult(index: Int) {
        val result = bookReaderFacade.searchResults.getOrNull(index) ?: return
        searchIndex = index
        webView.navigateKeyWordSearchResultTo(gson.toJson(result))
    }

    /**
     * A null view closes the navigator and removes the result highlight from the page.
     */
    override fun onNavButtonClick(view: View?) {
        when (view?.id) {
            null -> {
                webView.removeSearchResultHighlight()
                hidePanel(TAG_SEARCH_NAV)
            }
            R.id.iv_next_result -> showSearchResult(searchIndex + 1)
            // At the first result, "previous" does nothing.
            R.id.iv_previous_result -> if (searchIndex > 0) showSearchResult(searchIndex - 1)
            R.id.iv_keyword_search -> {
                hidePanel(TAG_SEARCH_NAV)
                showPanel(TAG_SEARCH) { SearchFragment.newInstance(hasNavigationBar()) }
            }
        }
    }

    /**
     * A new query starts from no selected result.
     */
    override fun onSearch(view: View, query: String) {
        searchIndex = -1
        webView.runKeywordSearch(query)
    }

    override fun stopSearch() {
        // This can be called before a book has opened, hence the check.
        if (::webView.isInitialized) webView.stopKeywordSearch()
    }

    /** JS onKeywordSearchUpdate: one batch of results. */
    fun showResultOnUiThread(json: String) = runOnUiThread {
        (supportFragmentManager.findFragmentByTag(TAG_SEARCH) as? SearchFragment)
            ?.showSearchResults(json, bookReaderFacade, gson)
    }

    /** JS onKeywordSearchFinished. */
    fun onSearchFinished(total: String) = runOnUiThread {
        Logger.tag("search").debug("finished: $total")
        (supportFragmentManager.findFragmentByTag(TAG_SEARCH) as? SearchFragment)?.showSearchCompleteCount()
    }

    /* Progress and pagination, reported by the page. */

    /** JS onPaginationChanged: the page now shows openPages. */
    fun showOpenPages(openPages: OpenPages) = runOnUiThread {
        // The position becomes a ReadProgress JSON string. Only when that string differs from the
        // stored one is it saved, queued for upload under SUBJECT_PROGRESS and stamped as the read
        // time.
        val position = openPages.currentPosition
        val progress = ReadProgress(position.spineIndex, position.progress)
        bookReadInfo?.setReadProgress(progress)
        val json = ReadProgress.toJson2(progress, gson)
        if (json != bookReaderFacade.readProgress) {
            bookReaderFacade.setReadProgress(json)
            bookProgressSync.enqueueSingleSync(this, SUBJECT_PROGRESS, bookGuid, json)
            // The shelf's books (kept app-wide) show the reading time when the main screen refreshes.
            val now = System.currentTimeMillis()
            (bookListManager.allBooks + bookListManager.totalBooks).filter { it.guid == bookGuid }
                .forEach { it.lastReadTime = now }
            // The flag is only set when it is NO_REFRESH, so a flag that is already set stays.
            if (refreshFlag == NO_REFRESH) refreshFlag = CLOSE_REFRESH_READ_TIME
        }
        // pageInfo holds the current page and then the total. For example, [12, 300] puts the bar
        // at 12 of 300. Both are used only once a pagination exists.
        if (openPages.pageInfo.size >= 2 && bookReaderFacade.pagination != null) {
            binding.sbContentBot.max = openPages.pageInfo[1]
            binding.sbContentBot.progress = openPages.pageInfo[0]
        }
    }

    /** The page shows a bookmarked position: the ribbon and the top button say so. */
    fun showPageBookmarked() = runOnUiThread { showBookmarkState(true) }

    /** The page shows no bookmark. */
    fun showPageNotBookmarked() = runOnUiThread { showBookmarkState(false) }

    /**
     * A ViewStub can be inflated only once, so the inflated ribbon is kept and reused.
     */
    private fun showBookmarkState(marked: Boolean) {
        if (marked && bookmarkRibbon == null) {
            bookmarkRibbon = binding.vsBkmkContainer.inflate()
            bookmarkRibbon?.findViewById<android.widget.ImageView>(R.id.add_bookmark)
                ?.setImageResource(R.drawable.ic_page_bookmark_selected)
        }
        // Does nothing while the ribbon has never been inflated.
        bookmarkRibbon?.isVisible = marked
        binding.contentTopBookmark.setImageResource(
            if (marked) R.drawable.ic_bookmark_selected else R.drawable.ic_bookmark_unselected
        )
        // The button's selected state follows the bookmark along with its image.
        binding.contentTopBookmark.isSelected = marked
    }

    /** JS getBookPaginationInfo found no stored pagination: the page computes it. */
    fun showLoading() = runOnUiThread { binding.blvReader.isVisible = true }

    /** A stored or new pagination exists: page numbers can be jumped to. */
    fun enableSeekBar() = runOnUiThread {
        // The bar's maximum becomes the total page count when a pagination exists.
        binding.sbContentBot.isEnabled = true
        bookReaderFacade.pagination?.let { binding.sbContentBot.max = it.totalPageCount }
    }

    /**
     * Type 1: the page's pagination is at data percent. Type 2: data is the finished pagination,
     * stored for the layout parameters in param.
     */
    fun syncProgress(data: String, type: Int, param: String?) {
        // For example, data "45" shows the loading text followed by "45%". The UI work is posted
        // to the UI thread.
        if (type == 1) {
            runOnUiThread {
                binding.blvReader.isVisible = true
                loadingText()?.text = "${getString(SharedR.string.on_loading)} $data%"
            }
            return
        }
        // The finished pagination is stored for this book together with its layout parameters.
        // This store write runs on the calling thread.
        if (param != null) {
            val repository = BookSyncRepository.getInstance()
            val realm = repository.realm
            try {
                repository.savePagination(realm, bookGuid, param, data)
            } finally {
                repository.closeRealm(realm)
            }
        }
        runOnUiThread {
            loadingText()?.setText(SharedR.string.on_loading)
            // The loading view is hidden here only once the book is open. Otherwise onBookParsed
            // hides it later.
            if (bookReaderFacade.isInitialized) binding.blvReader.isVisible = false
        }
        // enableSeekBar posts its own UI work, so it is called outside runOnUiThread.
        enableSeekBar()
    }

    /**
     * Returns the first TextView child of the loading view, or null when it has none.
     */
    private fun loadingText(): TextView? =
        (0 until binding.blvReader.childCount).map { binding.blvReader.getChildAt(it) }.filterIsInstance<TextView>().firstOrNull()

    /**
     * JS onBookOpened: the book shows. After a rotation (reloading) the page lays the book out
     * again, so the loading view comes back until it reports open.
     */
    fun onBookParsed(reloading: Boolean = false) = runOnUiThread {
        // While reloading, the facade is marked as not initialized and the loading view shows.
        // When opening normally, both are the other way round.
        bookReaderFacade.setInitialized(!reloading)
        binding.blvReader.isVisible = reloading
        if (reloading) selectionMenu.dismissMenu()
    }

    /** JS onBookInfoParseFinished with a cover: kept as the book's cover when it has none. */
    fun loadCoverImage(base64: String) {
        // An existing cover file stays; the page's cover is ignored.
        if (coverPath?.let { File(it).isFile } == true) return
        // Only a PNG data URL is saved as PNG; everything else is saved as JPG.
        val isPng = base64.startsWith("data:image/png")
        val bytes = try {
            // The text after the first comma is decoded. Invalid Base64 makes decode throw, and
            // the cover is then skipped.
            Base64.decode(base64.substringAfter(','), Base64.DEFAULT)
        } catch (e: IllegalArgumentException) {
            return
        }
        val ext = if (isPng) ImageFormat.PNG.value else ImageFormat.JPG.value
        // Nothing is stored when saveCover returns null.
        val path = BookUtils.saveCover(this, bytes, bookGuid, ext) ?: return
        coverPath = path
        val repository = BookSyncRepository.getInstance()
        val realm = repository.realm
        try {
            realm.executeTransaction { repository.updateCoverPath(it, bookGuid, path) }
        } finally {
            repository.closeRealm(realm)
        }
        if (refreshFlag == NO_REFRESH) refreshFlag = CLOSE_REFRESH_READ_TIME
    }

    /* Bookmarks */

    private fun toggleBookmark() {
        // Does nothing until the page has reported its open pages.
        val openPages = bookReaderFacade.progress ?: return
        val bookmarks = bookReaderFacade.bookmarks
        // If the open page has a bookmark, that bookmark is removed. Otherwise a new one is added
        // at the current position, with the contents title and the current time.
        val bookmark = if (openPages.bookMark != null) {
            bookmarks.remove(openPages.bookMark)
            null
        } else {
            BookMarkNode(
                openPages.currentPosition.spineIndex, openPages.currentPosition.progress,
                openPages.tocTitle, System.currentTimeMillis()
            ).also { bookmarks.add(it) }
        }
        // The open pages are rebuilt with the new bookmark or with null, so the next tap reverses
        // this one.
        bookReaderFacade.progress = OpenPages(
            openPages.currentPosition, bookmark, openPages.tocHref, openPages.tocTitle, openPages.pageInfo
        )
        showBookmarkState(bookmark != null)
        saveBookmarks()
    }

    private fun saveBookmarks() {
        // The page is updated at once. The facade's bookmark location is set only after the record
        // is stored.
        val bookmarks = bookReaderFacade.bookmarks
        webView.updateBookMark(BookMarkNode.toJson(bookmarks, gson))
        val json = gson.toJson(bookmarks)
        saveRecord(ReadRecord.BookMark(bookGuid, currentProgressJson(), json), SUBJECT_BOOKMARK) {
            bookReaderFacade.setBookmarkLocation(json)
        }
    }

    private fun saveNotes() {
        // Same flow as saveBookmarks, for the highlight list, but without a page update here.
        val json = gson.toJson(bookReaderFacade.highlights)
        saveRecord(ReadRecord.BookNote(bookGuid, currentProgressJson(), json), SUBJECT_NOTE) {
            bookReaderFacade.setNoteText(json)
        }
    }

    /**
     * Falls back to the JSON of a default ReadProgress when no progress is stored.
     */
    private fun currentProgressJson(): String =
        bookReaderFacade.readProgress ?: ReadProgress.toJson2(ReadProgress(), gson)

    /** Stores the record; for a synced book the change is then uploaded. */
    private fun saveRecord(record: ReadRecord, subject: Int, onSaved: () -> Unit) {
        // The record is given through a Callable, and onSaved is called through the Consumer. When
        // the emitted task is present, an upload under subject is queued. Errors are only logged.
        disposables.add(
            bookProgressSync.loadPendingInBackground(Callable { record }, Consumer<ReadRecord> { onSaved() })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ task ->
                    if (task.isPresent) bookProgressSync.enqueueSingleSync(applicationContext, subject, bookGuid)
                }, { Logger.error(it, "reader save") })
        )
        // The refresh flag is set at once, without waiting for the store.
        if (refreshFlag == NO_REFRESH) refreshFlag = CLOSE_REFRESH_READ_TIME
    }

    /** Long press in the bookmark (3) or note (4) list, confirmed in the remove dialog. */
    override fun onBookAction(view: View, pos: Int, type: Int) {
        // A pos outside the list returns without changing anything.
        if (type == 3) {
            val bookmarks = bookReaderFacade.bookmarks
            if (pos !in bookmarks.indices) return
            val removed = bookmarks.removeAt(pos)
            // Removing the bookmark of the open page also clears the ribbon and the top button.
            if (bookReaderFacade.progress?.bookMark == removed) showBookmarkState(false)
            saveBookmarks()
            (supportFragmentManager.findFragmentByTag(TAG_BOOKMARK_LIST) as? BookmarkFragment)?.refreshItem(pos)
        } else if (type == 4) {
            val notes = bookReaderFacade.highlights
            if (pos !in notes.indices) return
            // The note's highlight is removed from the page by its guid.
            webView.removeNoteHighlight(notes.removeAt(pos).guid)
            saveNotes()
            (supportFragmentManager.findFragmentByTag(TAG_NOTE_LIST) as? NoteBottomFragment)?.refreshItem(pos)
        }
    }

    /* Text selection, highlights and notes */

    /** JS onSelectionStart. */
    fun showSelectionNext() = runOnUiThread {
        // The selection menu and the bars close when a selection starts.
        selecting = true
        selectionMenu.dismissMenu()
        setBarsShown(false)
    }

    /** JS onSelectionEnd. */
    fun showDismissSelectionNextTest() = runOnUiThread { selecting = false }

    /** JS showSelectionMenu: the selection menu for a new ("create") or tapped ("update") note. */
    fun postNoteMessage(json: String) = runOnUiThread {
        // Listeners are set again before each show. The anchor uses the web view's size, scroll
        // position and scale.
        val message = gson.fromJson(json, NoteMessage::class.java)
        selectionMenu.setListeners(this, this)
        selectionMenu.show(message)
        selectionMenu.showAtAnchor(this, binding.root, webView.width, webView.height, webView.scrollY, webView.scale)
    }

    /** JS closeSelectionMenu. */
    fun syncReadingData() = runOnUiThread { selectionMenu.dismissMenu() }

    /** JS showNoteEditWindow: edit the note of a highlight. */
    fun postNoteData(json: String) = runOnUiThread {
        showNoteEditor(gson.fromJson(json, NoteMessage::class.java))
    }

    private fun showNoteEditor(message: NoteMessage) {
        // Any earlier editor is removed, so at most one note editor is open.
        removePanel(TAG_NOTE_EDIT)
        setBarsShown(false)
        supportFragmentManager.beginTransaction().add(
            R.id.frame_container,
            NoteEditFragment.newInstance(message.bookNote, DEFAULT_NOTE_COLOR_INDEX, message.type, hasNavigationBar()),
            TAG_NOTE_EDIT
        ).commit()
    }

    /** Selection menu: a button (action -1) or a colour (action = colour index). */
    override fun onNoteItemClick(v: View, action: Int, msg: NoteMessage) {
        // The stored colour is the index plus 1. For example, colour index 0 gives color 1. The
        // update time is set to now.
        if (action >= 0) {
            selectionMenu.dismissMenu()
            saveNote(msg.bookNote.copy(color = action + 1, updateTime = System.currentTimeMillis()), msg.type)
            return
        }
        when (v.id) {
            R.id.tv_selection_menu_copy -> {
                val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // The selected text is used both as the clip label and as the clip content.
                clipboard.setPrimaryClip(ClipData.newPlainText(msg.bookNote.text, msg.bookNote.text))
                selectionMenu.dismissMenu()
            }
            R.id.tv_selection_menu_search -> {
                selectionMenu.dismissMenu()
                showPanel(TAG_SEARCH) { SearchFragment.newInstance(hasNavigationBar()) }
                // A new search panel stops any running search when it resumes: start this one after.
                supportFragmentManager.executePendingTransactions()
                onSearch(v, msg.bookNote.text)
            }
            R.id.tv_selection_menu_note -> {
                selectionMenu.dismissMenu()
                showNoteEditor(msg)
            }
        }
    }

    /** Note editor: a null note cancels, otherwise the note is saved. */
    override fun onNoteAction(view: View?, note: BookNote?, type: String) {
        // The editor closes and the keyboard hides whether the note was saved or cancelled.
        removePanel(TAG_NOTE_EDIT)
        currentFocus?.let { KeyboardUtils.hideKeyboard(it) }
        if (note == null) {
            // Cancelling a new note clears its temporary selection highlight. An edited note
            // ("update") keeps its highlight.
            if (type != "update") webView.removeSelectionHighlight()
            return
        }
        saveNote(note.copy(updateTime = System.currentTimeMillis()), type)
    }

    private fun saveNote(note: BookNote, type: String) {
        // indexOf uses BookNote's equals. A match is replaced in place; otherwise the note is
        // appended. A highlight is drawn anew only for "create" with no match; every other case
        // updates the existing highlight.
        val notes = bookReaderFacade.highlights
        val index = notes.indexOf(note)
        if (index >= 0) notes[index] = note else notes.add(note)
        val json = gson.toJson(note)
        if (type == "create" && index < 0) webView.renderNoteHighlight(json) else webView.updateNoteHighlight(json)
        saveNotes()
    }

    /**
     * (true, 6): the selection menu closed. (false, 5): the settings dialog closed; (false, 11):
     * it closed for the font or "more" panel.
     */
    override fun onCheckedChanged(enabled: Boolean, pos: Int) {
        // Only (true, 6) acts; every other pair does nothing.
        if (enabled && pos == 6 && ::webView.isInitialized) webView.removeSelectionHighlight()
    }

    /* Settings */

    private fun showSettingsDialog() {
        setBarsShown(false)
        // The third argument is true when a user token is stored. The dialog reports its closing
        // through this activity.
        ReaderSettingsDialog.newInstance(bookLanguage, settings, spHelper.userToken != null, isIntl, fileType).apply {
            setDismissCallback(this@BookReaderActivity)
            showDialog(supportFragmentManager, TAG_SETTINGS_DIALOG)
        }
    }

    private fun dismissSettingsDialog() {
        (supportFragmentManager.findFragmentByTag(TAG_SETTINGS_DIALOG) as? ReaderSettingsDialog)?.dismissDialog()
    }

    /**
     * Settings are saved before they are sent to the page, together with the book font and the
     * screen orientation.
     */
    private fun applyUserSetting() {
        spHelper.saveBookSettings(settings)
        webView.applyUserSetting(UserSetting.serialize(settings, bookFont, DeviceUtils.getOrientation(this), gson))
    }

    /**
     * Sends the extra settings only, without the font or the orientation.
     */
    private fun applyUserSettingExtra() {
        spHelper.saveBookSettings(settings)
        webView.applyUserSettingExtra(UserSettingExtra.serialize(settings, gson))
    }

    private fun applyBrightness() {
        // dayModeLight -1 means follow the system, whatever the theme. For example, theme 5 with
        // night 30 and day 70 gives 30, and day -1 gives -1.
        val level = if (settings.colorTheme == NIGHT_THEME) settings.nightModeLight else settings.dayModeLight
        DeviceUtils.setScreenBrightness(this, if (settings.dayModeLight == -1) -1 else level)
    }

    /** Theme 1..5 (5 = night). */
    override fun onCountChanged(count: Int, pos: Int) {
        // The theme is set first, because applyBrightness uses it to choose the light level.
        settings.colorTheme = count
        applyBrightness()
        applyUserSetting()
    }

    /** Font size step. */
    override fun onTabChanged(index: Int) {
        // index is a step added to the current size.
        settings.fontSize = (settings.fontSize + index).coerceIn(MIN_FONT_SIZE, MAX_FONT_SIZE)
        applyUserSetting()
    }

    /** Line height 0..3 = SMALL..LARGE. */
    override fun onIndexChanged(pos: Int) {
        // A pos with no LineHeight value returns without saving or applying.
        settings.lineHeight = LineHeight.values().getOrNull(pos)?.value ?: return
        applyUserSetting()
    }

    /** Brightness 0..100 for the day or night theme; (false, -1) follows the system. */
    override fun onToggleChanged(enabled: Boolean, pos: Int) {
        when {
            pos == -1 -> settings.dayModeLight = -1
            enabled -> settings.dayModeLight = pos
            else -> {
                settings.nightModeLight = pos
                // Following the system is dayModeLight == -1; moving the night bar ends it too.
                if (settings.dayModeLight == -1) settings.dayModeLight = pos
            }
        }
        applyBrightness()
        // Brightness is only saved; it is not sent to the page.
        spHelper.saveBookSettings(settings)
    }

    override fun onSettingsClick(v: View) {
        when (v.id) {
            // An existing font panel gets the current options before showPanel shows it again,
            // because showPanel does not rebuild it.
            R.id.rbtn_font_family -> {
                dismissSettingsDialog()
                val existing = supportFragmentManager.findFragmentByTag(TAG_FONT) as? FontSettingsFragment
                existing?.setFontOptions(bookFont, bookLanguage, isIntl)
                showPanel(TAG_FONT) { FontSettingsFragment.newInstance(bookFont, bookLanguage, hasNavigationBar(), isIntl) }
            }
            R.id.rbtn_more -> {
                dismissSettingsDialog()
                showPanel(TAG_MORE) { ReaderSettingsFragment.newInstance(settings, hasNavigationBar()) }
            }
            // The options panel is removed and added again, so it shows the chosen option type
            // with the current settings.
            R.id.rbtn_mode, R.id.rbtn_left_switch, R.id.rbtn_off_screen -> {
                val type = when (v.id) {
                    R.id.rbtn_mode -> ReaderOptionsFragment.READER_MODE
                    R.id.rbtn_left_switch -> ReaderOptionsFragment.LEFT_TAP
                    else -> ReaderOptionsFragment.OFF_SCREEN
                }
                removePanel(TAG_OPTIONS)
                supportFragmentManager.beginTransaction().add(
                    R.id.frame_container, ReaderOptionsFragment.newInstance(type, settings, hasNavigationBar()), TAG_OPTIONS
                ).commit()
            }
        }
    }

    /** An option of ReaderOptionsFragment: type 0 mode, 1 left tap, 2 screen-off time; value 1..4. */
    override fun onRangeChanged(pre: Int, now: Int) {
        when (pre) {
            ReaderOptionsFragment.READER_MODE -> {
                // Value 1 selects horizontal mode; every other value selects vertical.
                settings.readerMode = if (now == 1) ReaderMode.HORIZONTAL.value else ReaderMode.VERTICAL.value
                spHelper.saveBookSettings(settings)
                webView.applyReaderMode(settings.readerMode!!)
            }
            ReaderOptionsFragment.LEFT_TAP -> {
                // Value 2 makes a left tap go to the next page.
                settings.tapLeftGoToNext = now == 2
                applyUserSettingExtra()
            }
            ReaderOptionsFragment.OFF_SCREEN -> {
                // Values 1..4 give 0, 5, 15 or 30 minutes. For example, 3 gives 15. Any other
                // value gives 30.
                settings.offScreenTime = OFF_SCREEN_MINUTES.getOrElse(now - 1) { 30 }
                spHelper.saveBookSettings(settings)
                // The hide timer restarts with the new off-screen time.
                resetHideTimer(settings.offScreenTime)
            }
        }
        (supportFragmentManager.findFragmentByTag(TAG_MORE) as? ReaderSettingsFragment)?.updateSetting(pre, settings)
    }

    override fun onViewToggled(v: View, enabled: Boolean) {
        when (v.id) {
            // Any other switch returns without saving.
            R.id.switch_volume_switch -> settings.volumePageSwitch = enabled
            R.id.switch_content_title -> settings.showContentTitle = enabled
            R.id.switch_show_clock -> settings.showClock = enabled
            R.id.switch_show_battery -> settings.showBattery = enabled
            else -> return
        }
        applyUserSettingExtra()
    }

    /** A font chosen in FontSettingsFragment for the language group newName. */
    override fun onNameEdited(oldName: String, newName: String) {
        // Adds or replaces the entry for the group. For example, newName "en" and oldName "Serif"
        // map "en" to "Serif".
        settings.fontFamilyMap = (settings.fontFamilyMap ?: emptyMap()) + (newName to oldName)
        bookFont = oldName
        // The book info is sent to the page again with the new font before the settings are
        // applied.
        bookReadInfo?.let { webView.initBookReadInfo(it, bookReaderFacade, settings, bookFont, gson) }
        applyUserSetting()
        hidePanel(TAG_FONT)
    }

    /** The premium row of the settings dialog for a user who is not logged in. */
    fun showUnLoginActionDialog() {
        // The settings dialog closes before the sign-in dialog opens.
        dismissSettingsDialog()
        UnavailableDialog.newInstance(UnavailableDialog.TYPE_UNLOGIN).apply {
            setConfirmListener {
                // CLOSE_LOGIN reaches MainActivity through onBeforeExit.
                refreshFlag = CLOSE_LOGIN
                onBeforeExit()
                finish()
            }
            showDialog(supportFragmentManager, UnavailableDialog.TAG)
        }
    }

    /* Missing book */

    private fun showNoBookDialog() {
        // The loading view is hidden while the dialog is shown.
        binding.blvReader.isVisible = false
        val dialog = AlertMessageDialog.newInstance(AlertMessageDialog.TAG_NO_BOOK)
        dialog.listener = object : ItemTouchListener {
            // "Delete": the book leaves the store and the shelf is reloaded.
            override fun onItemTouch(view: View, position: Int) {
                val repository = BookSyncRepository.getInstance()
                val realm = repository.realm
                try {
                    // The book is deleted in a transaction, then its directory is removed, and the
                    // shelf is flagged to reload.
                    realm.executeTransaction { repository.deleteBook(it, bookGuid) }
                } finally {
                    repository.closeRealm(realm)
                }
                BookUtils.deleteBookDir(this@BookReaderActivity, bookGuid)
                refreshFlag = CLOSE_REFRESH_READ_TIME
            }
        }
        // Whatever the choice, the reader closes with the dialog.
        dialog.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY && !isFinishing) {
                // The isFinishing check stops a second finish when the activity is already
                // closing.
                onBeforeExit()
                finish()
            }
        })
        dialog.showDialog(supportFragmentManager, AlertMessageDialog.TAG_NO_BOOK)
    }

    /* Other page requests */

    /** JS openPageInBrowser. */
    fun openUrlOnUiThread(url: String) = runOnUiThread {
        try {
            // When no app can open the URL, the error is only logged.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            Logger.error(e, "no browser for $url")
        }
    }

    /** JS onSavingImg: the image at url (on the book server, or a data URL) goes to Pictures. */
    fun saveImage2(url: String) {
        // The URL is kept until a permission handler runs.
        pendingImageUrl = url
        // The stored permanent-denial flag is passed along with the request.
        requestPermissions(
            RC_STORAGE_PERMISSION,
            SharedR.string.permission_save_image_message,
            SharedR.string.permission_save_image_permanent_denied_message,
            SharedR.string.positive_btn,
            spHelper.isReadWritePermanentlyDenied
        )
    }

    private fun saveImage(url: String) {
        // The name is "neat_" plus the current milliseconds plus an extension. The extension is
        // the text after the last dot when it has 3 or 4 characters, otherwise PNG. For example,
        // "a.jpeg" gives jpeg, and a URL with no dot gives png.
        val name = "neat_" + System.currentTimeMillis() + "." +
            (url.substringAfterLast('.', "").takeIf { it.length in 3..4 } ?: ImageFormat.PNG.value)
        disposables.add(
            Single.fromCallable {
                // A data URL is decoded from the text after its comma; any other URL is read as a
                // stream.
                val bytes = if (url.startsWith("data:")) {
                    Base64.decode(url.substringAfter(','), Base64.DEFAULT)
                } else {
                    URL(url).openStream().use { it.readBytes() }
                }
                // Uses the app's external Pictures directory, or filesDir when that is null.
                val dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: filesDir
                File(dir, name).also { it.writeBytes(bytes) }
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ ToastHelper.getInstance().show(this, getString(SharedR.string.image_save_success)) }, {
                    Logger.error(it, "save image")
                    ToastHelper.getInstance().show(this, getString(SharedR.string.image_save_failure))
                })
        )
    }

    override fun handlePermissionsGranted(requestCode: Int) {
        // Only the storage request saves the pending image. The URL is cleared either way.
        if (requestCode == RC_STORAGE_PERMISSION) pendingImageUrl?.let { saveImage(it) }
        pendingImageUrl = null
    }

    override fun handlePermissionsDenied(requestCode: Int) {
        if (requestCode == RC_STORAGE_PERMISSION) {
            // The denial is stored as permanent, and the next request passes that flag.
            spHelper.setReadWritePermanentlyDenied(true)
            ToastHelper.getInstance().show(this, getString(SharedR.string.permission_save_image_permanent_denied_message))
        }
        pendingImageUrl = null
    }

    override fun handleRationaleAccepted(requestCode: Int) {}

    override fun onTouchOutsideInput() {
        currentFocus?.let { KeyboardUtils.hideKeyboard(it) }
    }

    private fun shareBookFile() {
        // The authority is the package name plus ".provider". The receiving app gets read access
        // to the shared file.
        val uri = FileProvider.getUriForFile(this, "$packageName.provider", File(publicationPath))
        val intent = Intent(Intent.ACTION_SEND)
            .setType("application/pdf")
            .putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            startActivity(Intent.createChooser(intent, fileName))
        } catch (e: ActivityNotFoundException) {
            Logger.error(e, "share")
        }
    }

    /* Keys, rotation, leaving */

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Volume keys turn pages only when the setting is on and the book is open. A handled key
        // returns true; any other key goes to the default handling.
        if (::settings.isInitialized && settings.volumePageSwitch && ::webView.isInitialized) {
            when (keyCode) {
                KeyEvent.KEYCODE_VOLUME_UP -> {
                    webView.toPrevPage()
                    return true
                }
                KeyEvent.KEYCODE_VOLUME_DOWN -> {
                    webView.toNextPage()
                    return true
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // On a configuration change the selection menu closes and the page is told about the
        // change.
        selectionMenu.dismissMenu()
        if (::webView.isInitialized) webView.configurationChanged()
    }

    override fun onTouchContinue() {}

    // The reader has no corner tap areas: every touch goes to the views.
    override fun handleCornerTap(corner: Int) {}

    /**
     * -1 means no tap area was hit.
     */
    override fun hitTestArea(x: Int, y: Int): Int = -1

    /** Back is kept while the page shows a picture full screen (the page closes it). */
    override fun isBackBlocked(): Boolean = ::webView.isInitialized && webView.isImageDisplayed()

    /**
     * Ends the session: the facade is cleared for the next book, and the shelf is told what to
     * refresh (reading time and covers, or sign-in).
     */
    override fun onBeforeExit() {
        // The search stops and the facade is cleared. MainActivity is started with CLEAR_TOP and
        // SINGLE_TOP only when a refresh flag is set.
        if (::webView.isInitialized) webView.stopKeywordSearch()
        bookReaderFacade.clearAll()
        if (refreshFlag != NO_REFRESH) {
            startActivity(
                Intent(this, MainActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    .putExtra(MainActivity.EXTRA_REFRESH, refreshFlag)
            )
        }
    }

    override fun onDestroy() {
        // Disposing first ends every Rx subscription before the menu, its listeners and the web
        // view are torn down.
        disposables.dispose()
        selectionMenu.dismissMenu()
        selectionMenu.clearListeners()
        if (::webView.isInitialized) webView.destroyView()
        super.onDestroy()
    }
}
