/*
 * Lets a user enter a six-character extraction code, look it up through the transfer API, download
 * the matching book file and import it into the shelf. Each click on the single start button is
 * routed by the button's current label: first a lookup, then a download with progress shown on the
 * button, then a finished state whose click returns the imported books. The activity and its inner
 * download callback share downloadTasks, which holds the unfinished book id, and completeBooks,
 * which holds imported books, is saved across recreation and is returned as the result. Stopping
 * the activity cancels the download and deletes any book directory that was not imported.
 */
package com.beldedex.neatreader.r2.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.ArrayMap
import android.view.MenuItem
import android.view.View
import androidx.lifecycle.Lifecycle
import app.api.ApiProvider
import callback.RequestCallback
import com.beldedex.neatreader.r2.apiclient.exception.ApiException
import com.beldedex.neatreader.r2.main.NeatApplication
import com.beldedex.neatreader.model.BookCopyResponse
import com.beldedex.neatreader.model.BookLoadTask
import com.beldedex.neatreader.model.OnlineTransferResponse
import com.beldedex.neatreader.model.ShelfBook
import com.beldedex.neatreader.r2.nrshared.R
import com.beldedex.neatreader.r2.nrshared.ui.BaseActivity
import com.beldedex.neatreader.utils.BookUtils
import com.beldedex.neatreader.utils.KeyboardUtils
import com.beldedex.neatreader.utils.SharedPreferenceHelper
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import compat.ContextColors
import component.DaggerOnlineTransferInjector
import app.di.component.OnlineTransferInjector
import app.databinding.OnlineTransferBinding
import app.databinding.ToolbarTitleBinding
import app.download.BookDownloadTask
import app.download.BookDownloader
import files.FileExtensions
import app.reader.util.ClickGuard
import app.reader.util.ToastHelper
import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import io.reactivex.CompletableObserver
import io.reactivex.SingleObserver
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import java.text.DecimalFormat
import java.util.Locale
import javax.inject.Inject
import javax.inject.Named
import app.dialog.LoadingDialog
import logging.Logger
import app.di.module.ActivityModule
import app.di.module.ServiceModule
import logging.ErrorLogger
import app.bookimport.BookImporter
import rx.DownloadManager
import rx.SchedulerTransformer

class OnlineTransferActivity : BaseActivity(), View.OnClickListener {
    private lateinit var binding: OnlineTransferBinding
    private lateinit var toolbarBinding: ToolbarTitleBinding

    /**
     * Maps a book id to its load task. startDownload adds the entry, and it is emptied on reset,
     * on completion and after the temp directory is deleted, so an entry exists only while a
     * download or its import is pending.
     */
    private val downloadTasks = ArrayMap<String, BookLoadTask>(1)
    /**
     * Books imported in this session, in order. The last one is the book offered for reading and
     * the one shown after recreation.
     */
    private val completeBooks = ArrayList<ShelfBook>()
    /**
     * Holds the download subscriptions handed over by BookDownloadCallback. onStop clears it,
     * which disposes them.
     */
    private val disposables = CompositeDisposable()

    @Inject
    lateinit var fileLoadManager: BookDownloader

    @Inject
    @Named(value = "defaultPref")
    lateinit var sharedPreferenceHelper: SharedPreferenceHelper

    // 状态被还原时置为 true，onStart 据此跳过按钮重置
    private var restoringState = false

    @Inject
    lateinit var reportManager: ErrorLogger

    @Inject
    lateinit var bookRepository: BookImporter

    /**
     * Created on the first lookup and reused for later ones.
     */
    private var loadingDialog: LoadingDialog? = null

    /**
     * Back returns the imported books without asking to open one.
     */
    override fun onBackPressed() {
        finishWithResult(false)
    }

    override fun onClick(v: View) {
        // ClickGuard filters rapid repeat taps before the id check.
        if (ClickGuard.isNotDoubleClick() && v.id == com.beldedex.neatreader.r2.main.R.id.btn_online_start) {
            // The label is the state: the get-book label starts a lookup and the complete label
            // finishes with a book to read. The in-progress label matches neither, and the button
            // is disabled while it shows.
            val value = binding.btnOnlineStart.text.toString()
            if (value == getString(R.string.online_trans_get_book)) {
                val extractCode = binding.edtOnlineCode.text.toString()
                // The code must be exactly EXTRACT_CODE_LENGTH (6) characters. A 5- or 7-character
                // entry only shows a toast and sends no request.
                if (extractCode.length != EXTRACT_CODE_LENGTH) {
                    ToastHelper.getInstance().showMessage(baseContext, getString(R.string.fetch_code_error_message))
                    return
                }
                // The lookup is auto-disposed at ON_PAUSE, so a request still pending when the
                // activity pauses delivers no result.
                ApiProvider.getInstance().getTransferApi()
                    .fetchOnlineTransferBook(extractCode)
                    .compose<OnlineTransferResponse>(SchedulerTransformer.singleTransformer<OnlineTransferResponse>())
                    .doFinally(object : Action {
                        @Throws(Exception::class)
                        override fun run(): Unit {
                            // Dismisses the dialog whether the lookup succeeds, fails or is
                            // disposed.
                            loadingDialog?.dismissDialog()
                        }
                    })
                    .`as`(AutoDispose.autoDisposable<OnlineTransferResponse>(AndroidLifecycleScopeProvider.from(this@OnlineTransferActivity, Lifecycle.Event.ON_PAUSE)))
                    .subscribe(object : SingleObserver<OnlineTransferResponse> {
                        public override fun onSubscribe(d: Disposable) {
                            // The dialog is shown on subscription, before the network result
                            // arrives.
                            if (loadingDialog == null) loadingDialog = LoadingDialog.newInstance()
                            loadingDialog?.showDialog(supportFragmentManager)
                        }

                        public override fun onSuccess(resp: OnlineTransferResponse) {
                            // A response code of 0 is reported as a failed match, and the button
                            // stays in its get-book state.
                            if (resp.code == 0) {
                                ToastHelper.getInstance().showMessage(
                                    baseContext, getString(R.string.fetch_code_error_match_failed)
                                )
                                return
                            }
                            binding.tvOnlineBookName.setText(
                                String.format(
                                    getString(R.string.transfer_book_name), resp.fileName
                                )
                            )
                            // Disables the button and shows 0% before the download is started.
                            updateTransferButton("0%", false)
                            startDownload(resp)
                        }

                        public override fun onError(e: Throwable) {
                            ToastHelper.getInstance().showMessage(baseContext, ApiException.fromThrowable(e).message)
                        }
                    })
            } else if (value == getString(R.string.online_transfer_book_complete)) {
                // Reached only through the complete label, which importBook sets after a download
                // finishes.
                finishWithResult(true)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finishWithResult(false)
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate, so the injected fields are set before the rest of
        // setup.
        buildComponent().inject(this)
        super.onCreate(savedInstanceState)
        // A non-null bundle means the activity is being recreated. The flag lets the first onStart
        // keep the restored button state and task map.
        restoringState = savedInstanceState != null

        this.binding = OnlineTransferBinding.inflate(layoutInflater)
        this.toolbarBinding = ToolbarTitleBinding.bind(this.binding.root)

        setContentView(binding.root)

        setupToolbar()
        setupImmersiveStatusBar(false, binding.contentView)

        // If the app-status check fails, the step text is not highlighted and the start button
        // gets no click listener.
        if (checkAppStatus()) {
            highlightTransferUrl()
            bindClickListener()
        }
    }

    override fun onStart() {
        super.onStart()
        BookUtils.keepScreenOn(this.window)
        // Each ordinary start returns the button to the get-book state, even after a finished
        // transfer. completeBooks is not cleared, so earlier imports still reach the result.
        if (!restoringState) {
            resetTransferButton()
        } else {
            restoringState = false
        }
    }

    override fun onStop() {
        KeyboardUtils.hideKeyboard(binding.edtOnlineCode)
        BookUtils.allowScreenOff(this.window)
        // Clearing the disposables first stops a running download before its directory is deleted.
        disposables.clear()
        // A finished import has already emptied downloadTasks, so this removes only a download
        // that was not imported.
        deleteTempBook()
        super.onStop()
    }

    override fun onTouchOutsideInput() {}

    override fun handlePermissionsGranted(requestCode: Int) {

    }

    override fun handlePermissionsDenied(requestCode: Int) {

    }

    override fun handleRationaleAccepted(requestCode: Int) {

    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)

        val code = savedInstanceState.getString(EXTRA_CODE)
        val sbs = savedInstanceState.getParcelableArrayList<ShelfBook>(EXTRA_COMPLETE_BOOK)?: arrayListOf()
        if (sbs.isNotEmpty()) {
            completeBooks.addAll(sbs)
            // Only the last restored book is shown. Its name is rebuilt from bookName plus the
            // extension of its stored file name.
            val sb = completeBooks.last()
            binding.tvOnlineBookName.text =
                String.format(getString(R.string.transfer_book_name), sb.bookName + "." + FileExtensions.getExtension(sb.fileName))
            updateTransferButton("100%",true)
        } else {
            // The typed code is restored only when no book had been imported.
            if (code != null) binding.edtOnlineCode.setText(code)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The typed code and a copy of completeBooks are saved, so a recreated activity can show
        // either the finished state or the code again.
        if (binding.edtOnlineCode.text != null) outState.putString(
            EXTRA_CODE, binding.edtOnlineCode.text.toString()
        )

        val books = ArrayList<ShelfBook>().apply {
            addAll(completeBooks)
        }
        outState.putParcelableArrayList(EXTRA_COMPLETE_BOOK, books)
        super.onSaveInstanceState(outState)
    }

    private fun buildComponent(): OnlineTransferInjector {
        return DaggerOnlineTransferInjector.builder()
            .baseComponent(NeatApplication.get(this).baseComponent)
            .activityModule(ActivityModule(this))
            .serviceModule(ServiceModule())
            .build()
    }

    private fun resetTransferButton() {
        val button = binding.btnOnlineStart
        button.text = getString(R.string.online_trans_get_book)
        button.isEnabled = true
        button.setBackgroundResource(com.beldedex.neatreader.r2.main.R.drawable.selector_online_transfer_btn)
        // Forgets the pending download entry, so a later deleteTempBook has nothing to delete.
        // Callers that need the temp files removed must call deleteTempBook first.
        downloadTasks.clear()
    }

    private fun deleteTempBook() {
        // Only the first key is used, since one download runs at a time while the button is
        // disabled.
        if (!downloadTasks.isEmpty()) {
            val key = downloadTasks.keyAt(0)
            // The directory is removed through the completable transformer. The subscription is
            // registered in DownloadManager under TAG_DELETE_BOOK.
            Completable.create { emitter: CompletableEmitter ->
                BookUtils.deleteBookDir(baseContext, key)
                emitter.onComplete()
            }.compose(SchedulerTransformer.completableTransformer()).subscribe(object : CompletableObserver {
                override fun onSubscribe(d: Disposable) {
                    DownloadManager.getInstance()
                        .add(TAG_DELETE_BOOK, d)
                }

                override fun onError(e: Throwable) {
                    Logger.error(e, "在线传书")
                }

                override fun onComplete() {
                    // The entry is cleared and the subscription unregistered only after deletion
                    // succeeds. On error the error is only logged.
                    downloadTasks.clear()
                    DownloadManager.getInstance().remove(TAG_DELETE_BOOK)
                }
            })
        }
    }

    private fun finishWithResult(readNow: Boolean) {
        val intent = Intent()
        // With readNow false, at least one imported book gives RESULT_OK with the list, and none
        // gives RESULT_CANCELED.
        if (!readNow) {
            if (!completeBooks.isEmpty()) {
                intent.putParcelableArrayListExtra(EXTRA_ONLINE_TRANS_ADD, completeBooks)
                setResult(Activity.RESULT_OK, intent)
            } else {
                setResult(Activity.RESULT_CANCELED)
            }
        } else {
            // With readNow true, the result is RESULT_FIRST_USER carrying the full list plus the
            // last imported book as the one to open.
            intent.putParcelableArrayListExtra(EXTRA_ONLINE_TRANS_ADD, completeBooks)
            intent.putExtra(EXTRA_ONLINE_TRANS_READ, completeBooks.last())
            setResult(Activity.RESULT_FIRST_USER, intent)
        }
        finish()
    }

    private fun startDownload(response: OnlineTransferResponse) {
        // A fresh random id names both the book file path and the download task, and the file
        // suffix comes from the response's file type.
        val id = BookUtils.randomUuid()
        val suffix = "." + BookUtils.bookTypeName(response.fileType)
        val saveFile = BookUtils.bookFilePath(this, id, suffix)
        reportManager.log("在线传书下载开始")
        // The task is registered before the download starts, so the callback can find it by id.
        downloadTasks[id] = BookLoadTask.BookLoadTaskBuilder().withBookGuid(id)
            .withFileType(response.fileType).build()

        Logger.info("在线传书, startDownload: id: $id")

        val callback: BookDownloadCallback = BookDownloadCallback(id, saveFile, this@OnlineTransferActivity, response)
        fileLoadManager.download(response.address, callback, id)

    }

    private fun highlightTransferUrl() {
        val text = getString(R.string.online_step1)
        // Colours whichever of two address substrings the step-one text contains, falling back to
        // the second when the first is absent. The span runs from the first occurrence to its end.
        val hitStr: String = if (!text.contains("ebook-portal.example/transfer")) {
            "ebook-portal-cn.example/transfer"
        } else {
            "ebook-portal.example/transfer"
        }
        val spannableString = SpannableStringBuilder(text)
        spannableString.setSpan(
            ForegroundColorSpan(ContextColors.getColor(this, R.color.blue_theme)),
            text.indexOf(hitStr),
            text.indexOf(hitStr) + hitStr.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        binding.tvOnlineStep1.text = spannableString
    }

    private fun bindClickListener() {
        binding.btnOnlineStart.setOnClickListener(this)
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbarBinding.toolbar)
        supportActionBar?.let { actionBar ->
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
            // The default title is hidden because the title is set on the toolbar's own text view.
            actionBar.setDisplayShowTitleEnabled(false)
        }

        toolbarBinding.titleText.text = getString(R.string.online_transfer)
    }

    /**
     * 下载完成后，将文件导入书库并更新按钮状态
     */
    private fun importBook(id: String, fileName: String, fileSize: Int, fileType: Int, savePath: String) {
        // Hands the downloaded file to the importer with a type name derived from fileType. The
        // callback decides the final button state.
        bookRepository.processWifiBook(
            id,
            fileName,
            fileSize,
            BookUtils.bookTypeName(fileType),
            savePath,
            object : RequestCallback<BookCopyResponse>() {
                override fun onSuccess(response: BookCopyResponse) {
                    // The complete state is set first. A code other than 1 then goes to onFailure,
                    // which replaces it with the get-book state.
                    updateTransferButton("100%", true)
                    // Code 1 keeps the first book of the response. Any other code is reported as
                    // an already-existing book.
                    if (response.code == 1) completeBooks.add(response.books!!.first[0])
                    else onFailure(getString(R.string.book_already_exist).lowercase(
                                Locale.getDefault()
                            )
                        )
                }

                override fun onFailure(reason: String?) {
                    ToastHelper.getInstance().showToast(baseContext, getString(R.string.wifi_transfer_failed, fileName, reason))
                    resetTransferButton()
                }
            })
    }

    private fun updateTransferButton(progress: String, downloadComplete: Boolean) {
        val button = binding.btnOnlineStart
        // While in progress, the button is disabled and shows the percentage. On completion it is
        // re-enabled with the complete label and background, and downloadTasks is cleared so
        // onStop does not delete the imported file.
        if (!downloadComplete) {
            button.isEnabled = false
            button.text = getString(R.string.online_transfer_book_onprogress, progress)
        } else {
            button.setText(R.string.online_transfer_book_complete)
            button.isEnabled = true
            button.setBackgroundResource(com.beldedex.neatreader.r2.main.R.drawable.shape_bg_online_transfer_book_complete)
            downloadTasks.clear()
        }
    }

    private fun showError(errorMessage: String?) {
        ToastHelper.getInstance().showToast(baseContext, errorMessage ?: getString(R.string.error_unknown))
        // deleteTempBook must run before resetTransferButton, because the reset clears
        // downloadTasks and the delete would then find no id.
        deleteTempBook()
        resetTransferButton()
    }

    /**
     * Receives download events for one book id. Although it is an inner class, it reaches the
     * activity through its activity parameter.
     */
    inner class BookDownloadCallback(
        private val bookId: String,
        private val savePath: String,
        private val activity: OnlineTransferActivity,
        private val response: OnlineTransferResponse
    ) : BookDownloadTask(bookId, savePath) {

        override fun onSubscribe(d: Disposable, tag: String) {
            // Adding the subscription to the activity's disposables lets onStop cancel the
            // download.
            activity.disposables.add(d)
        }

        override fun onProgress(chunkSize: Long, fileSize: Long, complete: Boolean, url: String, tag: String?) {
            // Progress is scaled to 99, so the label stays below 100% during the download. For
            // example, 2000 of 6000 bytes gives 33, a multiple of 3, and updates the label to
            // 33.00%. 3000 of 6000 gives 49 and is skipped.
            val progress = (99 * (chunkSize * 1.0f) / fileSize * 1.0f).toInt()
            // 每隔3% 更新一次，防止更新过于频繁
            if (progress % 3 == 0) {
                Logger.debug("在线传书, 进度: $chunkSize / $fileSize")

                val percentage =
                    DecimalFormat("0.00").format(chunkSize * 1.0f * 99.0f / fileSize * 1.0f) + "%"

                // The label change is posted to the UI thread because progress may arrive on
                // another thread.
                activity.runOnUiThread {
                    activity.updateTransferButton(
                        percentage,
                        false
                    )
                }
            }
            // 下载完成时标记任务已完成
            if (complete) {
                // Marking the task complete is what lets onComplete import the file.
                val task: BookLoadTask? = activity.downloadTasks[bookId]
                if (task != null) {
                    task.isComplete = true
                }
            }
        }

        override fun onComplete(outId: String) {
            var success = false
            // If the entry is gone, for example because a reset cleared it, or was never marked
            // complete, the download counts as failed. Its directory is then deleted and the
            // button reset.
            if (activity.downloadTasks[bookId] != null) {
                val task: BookLoadTask? = activity.downloadTasks[bookId]
                if (task!!.isComplete) {
                    activity.importBook(bookId, response.fileName,
                        response.fileSize, response.fileType, savePath)
                    success = true
                }
            }
            if (!success) {
                activity.deleteTempBook()
                activity.resetTransferButton()
            }
            activity.reportManager.log("在线传书完成, 图书文件下载完成: $success")
        }

        override fun onError(errorMessage: String?, url: String) {
            // showError touches views, so it runs directly on the main thread and is posted there
            // from any other thread.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                activity.showError(errorMessage)
            } else {
                activity.runOnUiThread { activity.showError(errorMessage) }
            }
        }
    }

    companion object Companion {
        private const val TAG = "在线传书测试"

        /**
         * Result-intent keys: the imported book list and the single book to open.
         */
        const val EXTRA_ONLINE_TRANS_ADD: String = "ONLINE_RESULT"
        const val EXTRA_ONLINE_TRANS_READ: String = "ONLINE_READ_RESULT"

        /**
         * Keys for saved instance state, and the DownloadManager tag for the delete subscription.
         */
        private const val EXTRA_CODE = "CODE"
        private const val EXTRA_COMPLETE_BOOK = "COMPLETE_BOOK"
        private const val TAG_DELETE_BOOK = "DELETE_BOOK"

        // 提取码长度
        private const val EXTRACT_CODE_LENGTH = 6
    }
}
