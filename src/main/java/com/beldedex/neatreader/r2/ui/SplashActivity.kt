package com.beldedex.neatreader.r2.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.work.OneTimeWorkRequest
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkManager
import androidx.work.workDataOf
import app.api.ApiProvider
import callback.RequestCallback
import com.beldedex.neatreader.r2.database.BookInfo
import com.beldedex.neatreader.core.datautils.BookListManager
import com.beldedex.neatreader.core.datautils.BookProgressSync
import com.beldedex.neatreader.core.datautils.BookReaderFacade
import com.beldedex.neatreader.core.datautils.BookSyncRepository
import com.beldedex.neatreader.core.datautils.RealmRxHelper
import com.beldedex.neatreader.r2.main.NeatApplication
import com.beldedex.neatreader.model.BookCopyResponse
import com.beldedex.neatreader.model.ShelfBook
import com.beldedex.neatreader.r2.nrshared.R
import callback.AppStatusHolder
import com.beldedex.neatreader.r2.nrshared.ui.BaseActivity
import com.beldedex.neatreader.utils.BookUtils
import com.beldedex.neatreader.utils.SharedPreferenceHelper
import com.beldedex.neatreader.r2.work.AllSyncWorker
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import component.SplashComponentBuilder
import app.di.component.SplashInjector
import config.AppVersionProvider
import app.dialog.UserTermsDialog
import logging.Logger
import module.SplashModule
import logging.ErrorLogger
import app.bookimport.BookImporter
import rx.SchedulerTransformer
import app.reader.util.DeviceInfo2
import app.reader.util.ToastHelper
import javax.inject.Inject

/**
 * Handles app initialization: language/server setup, user terms acceptance, book library setup,
 * and navigation to the next screen.
 * 处理应用初始化：语言/服务器设置、用户协议接受、书籍库设置及导航。
 */
class SplashActivity : BaseActivity() {

    // --- Injected dependencies ---
    // --- 注入的依赖项 ---

    @Inject
    lateinit var spHelper: SharedPreferenceHelper

    @Inject
    lateinit var reportManager: ErrorLogger

    @Inject
    lateinit var bookLibManager: BookListManager

    @Inject
    lateinit var syncManager: BookProgressSync

    @Inject
    lateinit var bookDataHelper: BookReaderFacade

    @Inject
    lateinit var bookRepository: BookImporter

    // --- Lifecycle ---
    // --- 生命周期 ---

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs first because spHelper and the other injected fields are read later in
        // this method.
        buildAppComponent().inject(this)
        (application as AppStatusHolder).setNetworkType(1)
        super.onCreate(savedInstanceState)
        setupImmersiveStatusBar(true, null)

        // Initialize language & server
        // 初始化语言和服务器配置
        initSucceeded = initLanguageAndServer()

        // Gate: user must accept terms before proceeding
        // 入口：用户必须接受服务条款才能继续
        if (!spHelper.isUserTermsAccepted) {
            // Until the user agrees, no sync is enqueued and no next screen starts.
            // onUserTermsAgreed resumes the same flow.
            showUserTermsDialog { onUserTermsAgreed() }
            return
        }
        enqueueSyncAndRoute()
    }

    // --- Dependency injection ---
    // --- 依赖注入 ---

    private fun buildAppComponent(): SplashInjector {
        // The component combines the application's base component with a SplashModule bound to
        // this activity.
        return SplashComponentBuilder.builder()
            .baseComponent(NeatApplication.from(this).baseComponent)
            .splashModule(SplashModule(this))
            .build()
    }

    // --- State ---
    // --- 状态 ---

    /** Whether the saved language and server setting was found.
     *  是否找到已保存的语言和服务器设置 */
    private var initSucceeded = false

    // --- Base class callbacks (no-op) ---
    // --- 基类回调（空实现） ---

    override fun handlePermissionsGranted(requestCode: Int) {}
    override fun handlePermissionsDenied(requestCode: Int) {}
    override fun handleRationaleAccepted(requestCode: Int) {}
    override fun onTouchOutsideInput() {}

    // --- Initialization ---
    // --- 初始化 ---

    /** Applies the saved language and server setting. Returns false if it has not been initialized.
     *  应用已保存的语言和服务器设置。未初始化时返回 false。 */
    private fun initLanguageAndServer(): Boolean {
        ApiProvider.getInstance().initApiVersionList()
        val languageAndServer = spHelper.appLanguageAndServer
        // A value of -1 in element 0 means no setting was saved. initSucceeded then stays false,
        // and startNextActivity opens GuideActivity. Element 1 holds the language index.
        if (languageAndServer[0] == -1) {
            Logger.info("语言，服务器未初始化")
            return false
        }

        // Propagate the selected setting to the version provider
        // 将选定的设置传播到版本提供者
        val languageIndex = languageAndServer[1]
        AppVersionProvider.apply {
            Logger.info("语言: $languageIndex, 服务器: ${selectedServer()}")
            setClickCount(DeviceInfo2.getClickCount(languageIndex))
        }
        return true
    }

    // --- Routing ---
    // --- 路由 ---

    /** Enqueues background sync, then handles the launch intent or loads the library.
     *  加入后台同步，然后处理启动意图或加载书库。 */
    private fun enqueueSyncAndRoute() {
        // Enqueue background sync work
        // 加入后台同步工作
        val syncRequest = OneTimeWorkRequest.Builder(AllSyncWorker::class.java)
            .setInputData(workDataOf("key_sync_category" to false))
            .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
            .build()
        // The request runs expedited when quota allows and as normal work otherwise. It is
        // enqueued on every routing call, including the import path. The false flag reaches
        // AllSyncWorker under "key_sync_category".
        WorkManager.getInstance(this).enqueue(syncRequest)

        // Route based on intent or just check storage
        // 根据意图路由，否则检查存储
        if (intent.action == null || intent.action != Intent.ACTION_VIEW) {
            // Only ACTION_VIEW imports a file. Every other launch, including a null action, goes
            // through the storage check, and the import path skips that check.
            checkStorageAndLoad()
        } else {
            handleIntentUri(intent.data)
        }
    }

    /** Handles file URI from "open with" intent.
     *  处理来自“打开方式”意图的文件 URI。 */
    private fun handleIntentUri(uri: Uri?) {
        uri?.let { importBookFromUri(it) }
    }

    /** Imports a book from the given URI.
     *  从给定的 URI 导入一本书。 */
    private fun importBookFromUri(uri: Uri) {
        // Clearing the action makes any later enqueueSyncAndRoute call on this same intent take
        // the storage path instead of importing the URI a second time.
        intent.action = null
        bookRepository.associateBooks(listOf(uri), object : RequestCallback<BookCopyResponse>() {
            override fun onFailure(message: String) {
                ToastHelper.getInstance().show(baseContext, message)
                // A failed import still loads the library and navigates, just with no imported
                // book.
                loadBookList()
            }

            override fun onSuccess(result: BookCopyResponse) {
                // The list in result.books.first must be non-empty. Only its element 0 is passed
                // to loadBookList, and that non-null book is what marks the import. A null or
                // empty list falls to the run block, which still loads the library and shows
                // result.errorMessage.
                (result.books?.first as? List<*>)
                    ?.takeIf { it.isNotEmpty() }
                    ?.let {
                        // loadBookList is asynchronous, so the reading-info save and the toast
                        // below run before the library query finishes.
                        loadBookList(it[0] as ShelfBook)
                        // Sync reading info when a category is selected
                        // 选择了分类时同步阅读信息
                        if (bookLibManager.hasCategorySelected(this@SplashActivity)) {
                            val sortOrder = bookLibManager.sortOrder
                            syncManager.saveReadingInfo(
                                this@SplashActivity,
                                spHelper.userToken,
                                spHelper.deviceId,
                                sortOrder.first as String?,
                                sortOrder.second as Long
                            )
                        }
                        ToastHelper.getInstance().show(
                            baseContext,
                            getString(R.string.book_add_success, result.selectedCategoryName)
                        )
                    }
                    ?: run {
                        loadBookList()
                        ToastHelper.getInstance().showError(baseContext, result.errorMessage)
                    }
            }
        })
    }

    /** Checks external storage availability, ensures library directory, then loads books.
     *  检查外部存储可用性，确保库目录存在，然后加载书籍。 */
    private fun checkStorageAndLoad() {
        if (BookUtils.isExternalStorageMounted()) {
            BookUtils.ensureLibraryDir(baseContext)
            loadBookList()
        } else {
            // SD card not mounted — show error and exit
            // SD 卡未挂载 — 显示错误并退出
            ToastHelper.getInstance().showError(this, getString(R.string.sdcard_not_available))
            // With no external storage, Splash finishes without loading books or starting any next
            // screen.
            finish()
        }
    }

    /** Launches the next screen (Guide, Intro, or Main) and finishes Splash.
     *  @param hasShelfBook true if a shelf book was imported from the intent
     *  启动下一个屏幕（引导、介绍或主）并结束 Splash。
     *  @param hasShelfBook 如果是从意图导入了书架书籍则为 true */
    private fun startNextActivity(hasShelfBook: Boolean) {
        // Branch order sets precedence: a missing language or server setting wins over an
        // incomplete intro. Only MainActivity receives EXTRA_REFRESH.
        val intent = when {
            // Server/language not initialized → guide screen for setup
            // 服务器/语言未初始化 → 引导屏幕进行设置
            !initSucceeded -> Intent(this, GuideActivity::class.java)
            // Intro not completed → intro screen
            // 介绍未完成 → 显示介绍屏幕
            !spHelper.isIntroComplete -> Intent(this, IntroActivity::class.java)
            // Normal flow → main library screen
            // 正常流程 → 主库屏幕
            else -> Intent(this, MainActivity::class.java).apply {
                if (hasShelfBook) putExtra("EXTRA_REFRESH", 1)
            }
        }
        startActivity(intent)
        finish()
    }

    // --- Book loading ---
    // --- 书籍加载 ---

    /** Queries local DB for all books, updates the library manager, then navigates.
     *  @param currentShelfBook the imported book (null = none)
     *  查询本地数据库中的所有书籍，更新库管理器，然后导航。
     *  @param currentShelfBook 导入的书籍（null = 无） */
    private fun loadBookList(currentShelfBook: ShelfBook? = null) {
        RealmRxHelper.fromQuery { realm ->
            BookSyncRepository.getInstance().getBooksByReadProgress(realm)
        }
            // Convert BookInfo → ShelfBook domain model
            // 将 BookInfo 转换为 ShelfBook 域模型
            .map { bookList: MutableList<BookInfo> ->
                buildList {
                    if (bookList.isNotEmpty()) {
                        // Each row becomes one ShelfBook. When currentShelfBook is given, the row
                        // with the same guid5 is also appended to bookLibManager.totalBooks, if
                        // that list is non-null.
                        bookList.forEach { info ->
                            val book = bookRepository.createShelfBook(
                                guid = info.guid,
                                bookName = info.bookName,
                                fileName = info.fileName,
                                sync = info.sync,
                                md5 = info.getMD5(),
                                readProgressUpdateTime = info.readProgressUpdateTime,
                                createTime = info.createTime,
                                ossAddress = null,
                                fileSize = info.fileSize,
                                fileType = info.fileType,
                                filePath = info.filePath,
                                coverPath = info.coverPath,
                                syncState = if (info.sync) 10 else 9
                            )
                            add(book)
                            Logger.info(
                                "db获得本地图书, bookName = ${book.bookName} status: ${book.syncState} " +
                                        "syncTime: ${info.readProgressUpdateTime} md5: ${info.getMD5()}"
                            )
                            // Add the imported book to the manager's list
                            // 将导入的书加入管理器的列表
                            bookLibManager.totalBooks?.let { books ->
                                currentShelfBook
                                    ?.takeIf { book.guid5 == it.guid5 }
                                    ?.let { books.add(book) }
                            }
                        }
                    }
                }
            }
            .compose(SchedulerTransformer.applySchedulers())
            // Navigate after both success and error paths
            // 成功和错误路径之后都进行导航
            .doOnTerminate { runDelayedNavigation(currentShelfBook) }
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
            .subscribe(
                { shelfBooks ->
                    Logger.info("启动流程, 获得数据库本地图书, ${shelfBooks.size}")
                    // The queried list replaces the manager's books. The error path sets an empty
                    // list, so the manager is set on both paths before navigation.
                    bookLibManager.setCloudBooks(shelfBooks)
                },
                { error ->
                    bookLibManager.setCloudBooks(emptyList<ShelfBook>())
                    Logger.error(error, "启动流程")
                    ToastHelper.getInstance().showError(baseContext, getString(R.string.error_load_local_book))
                }
            )
    }

    /** Navigates to the next screen after a 100 ms delay.
     *  延迟 100 毫秒后导航到下一个屏幕。 */
    private fun runDelayedNavigation(currentShelfBook: ShelfBook?) {
        // Posting to the main looper keeps startNextActivity on the main thread, whichever thread
        // runs doOnTerminate. For example, after an import currentShelfBook is non-null, so
        // hasShelfBook is true and MainActivity gets EXTRA_REFRESH = 1.
        Handler(Looper.getMainLooper()).postDelayed({
            startNextActivity(currentShelfBook != null)
        }, 100)
    }

    // --- Terms dialog ---
    // --- 条款对话框 ---

    /** Shows the terms-of-use dialog. Calls [onAgreed] when the user clicks the agree button.
     *  显示使用条款对话框。当用户点击同意按钮时调用 [onAgreed]。 */
    private fun showUserTermsDialog(onAgreed: () -> Unit) {
        val dialog = UserTermsDialog.newInstance().apply {
            setClickListener { onAgreed() }
        }
        dialog.show(supportFragmentManager, "UserTermsDialog")
    }

    /** Called after user accepts terms — persists status and starts the sync+route flow.
     *  用户接受条款后调用 — 持久化状态并启动同步+路由流程。 */
    private fun onUserTermsAgreed() {
        // Acceptance is persisted first, so the next launch skips the dialog.
        spHelper.agreeUserTerms()
        // The device id is stored before the report below reads deviceId.
        spHelper.saveDeviceIdIfAbsent()
        // Report the terms acceptance
        // 上报条款接受情况
        with(spHelper) {
            // Index 1 of appLanguageAndServer is the language index, as in initLanguageAndServer.
            reportManager.reportAgreement(userName, appLanguageAndServer[1], deviceId)
        }
        enqueueSyncAndRoute()
    }
}
