/*
 * Runs a local HTTP server while this screen is in the foreground so books can be uploaded from a
 * browser on the same network, then imports each finished upload into the library. onResume builds
 * the server once, registers its routes and starts it, and onPause stops it. The server reports
 * progress through the ReaderStats callbacks. When a transfer reaches its total, the path goes on
 * the UI thread to importBookFile, which hands the file to BookImporter and adds the resulting
 * ShelfBook to the adapter and to importedBooks. Back or home returns those books to the caller
 * through finishWithResult.
 */
package com.beldedex.neatreader.r2.ui

import app.category.WifiBookAdapter
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import callback.RequestCallback
import com.beldedex.neatreader.r2.apiclient.exception.WifiTransferException
import com.beldedex.neatreader.r2.main.NeatApplication
import com.beldedex.neatreader.model.BookCopyResponse
import com.beldedex.neatreader.model.ShelfBook
import com.beldedex.neatreader.r2.nrshared.R
import com.beldedex.neatreader.r2.nrshared.ui.BaseActivity
import com.beldedex.neatreader.utils.BookUtils
import com.beldedex.neatreader.utils.LogUtils
import com.beldedex.neatreader.r2.wifi.server.WifiTransferServer
import app.di.component.WifiActivityComponent
import app.di.component.WifiActivityInjector
import app.databinding.ToolbarTitleBinding
import app.databinding.WifiBinding
import decoration.LinearItemDecoration
import files.FileExtensions
import server.http.LongPollingHandler
import server.http.StaticFileHandler
import server.http.StatsHandler
import server.http.UploadHandler
import server.http.WifiInfoHandler
import java.io.File
import java.util.Locale
import javax.inject.Inject
import listener.ReaderStats
import logging.Logger
import app.di.module.WifiModule as WifiActivityModule
import fi.iki.elonen.NanoHTTPD.Method
import logging.ErrorLogger
import app.bookimport.BookImporter
import app.reader.util.ToastHelper

class WifiActivity : BaseActivity(), ReaderStats {

    private lateinit var binding: WifiBinding
    private lateinit var wifiServer: WifiTransferServer
    /**
     * Readable by ReaderStats users but written only at the end of onProgress, so they always hold
     * the last reported tick.
     */
    override var totalBytes = 0L
        private set
    override var currentBytes = 0L
        private set

    /**
     * Collects every book imported successfully during this activity's lifetime, across
     * pause/resume cycles, and becomes the result payload.
     */
    private val importedBooks = arrayListOf<ShelfBook>()

    @Inject
    lateinit var mAdapter: WifiBookAdapter

    @Inject
    internal lateinit var bookRepository: BookImporter

    @Inject
    lateinit var reportManager: ErrorLogger

    private lateinit var toolbarBinding: ToolbarTitleBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so the @Inject fields are already set when the base
        // activity's creation code runs.
        val component = buildComponent()
        component.inject(this)

        super.onCreate(savedInstanceState)
        binding = WifiBinding.inflate(layoutInflater)
        // The toolbar views live inside the same root view, so the toolbar binding binds to
        // binding.root instead of inflating its own layout.
        toolbarBinding = ToolbarTitleBinding.bind(binding.root)
        setContentView(binding.root)

        initToolbar()
        setupImmersiveStatusBar(false, binding.main)

        // The list gets its layout manager and adapter only when checkAppStatus() is true;
        // onResume still starts the server either way.
        if (checkAppStatus()) {
            initRecyclerView()
        }
    }

    private fun buildComponent(): WifiActivityInjector {
        return WifiActivityComponent.builder()
            .initialize(NeatApplication.from(this).baseComponent)
            .module(WifiActivityModule(this))
            .build()
    }

    /**
     * Posted to the UI thread because progress callbacks arrive from the server. The visibility
     * checks make repeated calls with the same value leave the views untouched, which matters
     * since onProgress calls this on every tick. The icon goes INVISIBLE rather than GONE so its
     * layout space stays.
     */
    private fun setLoading(boolean: Boolean) {
        runOnUiThread {
            if (boolean) {
                if (View.GONE == binding.animationView.visibility) {
                    binding.animationView.visibility = View.VISIBLE
                    binding.ivWifiIcon.visibility = View.INVISIBLE
                }
            } else {
                if (View.VISIBLE == binding.animationView.visibility) {
                    binding.animationView.visibility = View.GONE
                    binding.ivWifiIcon.visibility = View.VISIBLE
                }
            }
        }
    }

    private fun initRecyclerView() {
        binding.rvWifiResult.layoutManager = LinearLayoutManager(this)
        binding.rvWifiResult.adapter = mAdapter
        binding.rvWifiResult.addItemDecoration(
            LinearItemDecoration(
                this,
                RecyclerView.VERTICAL,
                com.beldedex.neatreader.r2.main.R.drawable.divider_rv_light,
                0,
                0,
            )
        )
    }

    private fun startServer() {
        // The server and its routes are built once per activity instance; later onResume calls
        // only restart the same instance. The server gets the "library" directory, POST /upload
        // writes into "tempFile", and GET /upload is served by StatsHandler with this activity.
        if (!::wifiServer.isInitialized) {
            wifiServer = WifiTransferServer(
                PORT,
                this,
                BookUtils.getExternalDir(this, "library")
            )
            wifiServer.addRoute(Method.GET, "/", StaticFileHandler(this))
                .addRoute(Method.GET, "/images/.*", StaticFileHandler(this))
                .addRoute(Method.GET, "/scripts/.*", StaticFileHandler(this))
                .addRoute(Method.GET, "/css/.*", StaticFileHandler(this))
                .addRoute(Method.GET, "/imgs/.*", StaticFileHandler(this))
                .addRoute(Method.GET, "/js/.*", StaticFileHandler(this))
                .addRoute(Method.GET, "/getDeviceInfo", WifiInfoHandler(this))
                .addRoute(
                    Method.POST,
                    "/upload",
                    UploadHandler(BookUtils.getExternalDir(this, "tempFile"))
                )
                .addRoute(Method.GET, "/upload", StatsHandler(this))
                .addRoute(Method.POST, "/longpolling", LongPollingHandler())
        }

        try {
            wifiServer.start()
            if (!TextUtils.isEmpty(wifiServer.hostname)) {
                val hostname = wifiServer.hostname
                binding.tvWifiAddress.text = "http://$hostname:${wifiServer.listeningPort}"
            } else {
                val errorMsg = getString(R.string.wifi_failed_no_host)
                showErrorAndFinish(errorMsg)
            }
        } catch (e: Exception) {
            // Any failure to start is logged and closes the screen; a null exception message shows
            // as an empty string in the toast.
            reportManager.logError("WIFI传书启动失败", WifiTransferException(e.message))
            showErrorAndFinish(e.message ?: "")
        }
    }

    // 文件上传完成，解析文件，导入书籍
    private fun importBookFile(path: String, fileName: String) {
        val file = File(path)
        // The uploaded file's base name, without its extension, is passed as the first argument,
        // alongside the browser-side fileName, the size as Int, the extension and the full path.
        val coverAndDb = FileExtensions.getBaseName(file.name)
        Logger.tag(TAG).debug("coverAndDb: $coverAndDb  $fileName")
        bookRepository.processWifiBook(
            coverAndDb!!,
            fileName,
            file.length().toInt(), FileExtensions.getExtension(file.name), path,
            object : RequestCallback<BookCopyResponse>() {
                override fun onSuccess(data: BookCopyResponse) {
                    setLoading(false)
                    // Code 1 means the copy succeeded. The first list in books holds the imported
                    // entries, and only its first element is used; it goes to the top of the
                    // visible list and into the result.
                    if (data.code == 1) {
                        val success = data.books!!.first
                        val shelfBook = success[0]
                        mAdapter.addBookToTop(shelfBook)
                        importedBooks.add(shelfBook)
                    } else {
                        val errorMessage = getString(R.string.book_already_exist, fileName).lowercase(
                            Locale.getDefault()
                        )
                        // A non-success code is routed through onFailure, so a duplicate book
                        // shows the same failure toast format with the lowercased "already exists"
                        // text as the reason.
                        onFailure(errorMessage)
                    }
                }

                override fun onFailure(msg: String?) {
                    ToastHelper.getInstance().show(
                        baseContext,
                        getString(R.string.wifi_transfer_failed, fileName, msg)
                    )
                    setLoading(false)
                }

                override fun onFinish() {
                    // Ignore
                }
            })
    }

    private fun initToolbar() {
        setSupportActionBar(toolbarBinding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            setDisplayShowTitleEnabled(false)
        }
        toolbarBinding.titleText.text = getString(R.string.wifi_transfer_title)
    }

    /**
     * Called from the server side, so the toast and error log are moved onto the UI thread.
     */
    override fun onTransferError(errorMessage: String) {
        runOnUiThread {
            reportError(errorMessage)
        }
    }

    /**
     * Every tick turns the loading view on. The import starts only when current equals total and
     * path is non-null: 5000/5000 triggers it, 4000/5000 only updates the counters.
     */
    override fun onProgress(current: Long, total: Long, path: String?, fileName: String?) {
        LogUtils.log("wifi传书, 进度", "进度更新: 文件名 $fileName, $current / $total, path: $path")
        setLoading(true)
        // 进度到达 100%，表示文件上传完成
        path?.let {
            if (current == total) {
                runOnUiThread {
                    onTransferProgressDone(it, fileName, this, it)
                }
            }
        }
        currentBytes = current
        totalBytes = total
    }

    override fun onTouchOutsideInput() {
        // Ignore
    }

    override fun handlePermissionsGranted(requestCode: Int) {
        // Ignore
    }

    override fun handlePermissionsDenied(requestCode: Int) {
        // Ignore
    }


    override fun handleRationaleAccepted(requestCode: Int) {
        // Ignore
    }

    override fun onBackPressed() {
        // The result must be set before finishing; finishWithResult does both, then the default
        // back handling runs.
        finishWithResult()
        super.onBackPressed()
    }

    /**
     * Returns RESULT_OK with the imported books when there are any, e.g. two uploads give a
     * two-item list, otherwise RESULT_CANCELED, and then closes.
     */
    private fun finishWithResult() {
        if (importedBooks.isNotEmpty()) {
            val resultIntent = Intent().apply {
                putParcelableArrayListExtra(EXTRA_WIFI_RESULT, importedBooks)
            }
            setResult(RESULT_OK, resultIntent)
        } else {
            setResult(RESULT_CANCELED)
        }
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The toolbar up arrow takes the same result path as back; the super call still runs
            // afterwards.
            finishWithResult()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        // The server stops whenever the screen leaves the foreground, and the keep-screen-on flag
        // is released; onResume reverses both.
        if (::wifiServer.isInitialized && wifiServer.isAlive) {
            wifiServer.stop()
        }
        BookUtils.allowScreenOff(window)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        startServer()
        // Resets the loading indicator in case a pause interrupted a transfer mid-way.
        setLoading(false)
        BookUtils.keepScreenOn(window)
    }

    private fun reportError(msg: String?) {
        ToastHelper.getInstance().show(this, msg)
        reportManager.logError("WIFI传书失败", WifiTransferException(msg))
    }

    /**
     * Closes directly without going through finishWithResult.
     */
    private fun showErrorAndFinish(errorMessage: String) {
        ToastHelper.getInstance().show(this, getString(R.string.wifi_failed, errorMessage))
        finish()
    }

    companion object {
        private const val TAG = "WIFI传书"
        /**
         * Requested listening port; the address shown uses the server's reported listeningPort.
         */
        private const val PORT = 12121
        /**
         * Intent key under which callers read the parcelable list of imported books.
         */
        const val EXTRA_WIFI_RESULT = "WIFI_RESULT"

        /**
         * Receives the activity explicitly because it sits in the companion object; it and path
         * carry the same value from onProgress.
         */
        private fun onTransferProgressDone(
            it: String,
            fileName: String?,
            wifiActivity: WifiActivity,
            path: String
        ) {
            LogUtils.log("wifi传书, 进度完成", "path: $it, fileName: $fileName")
            wifiActivity.importBookFile(path, fileName!!)
        }
    }

}
