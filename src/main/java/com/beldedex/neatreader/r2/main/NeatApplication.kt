/*
 * Builds the dependency graph, opens Realm storage, sets up error reporting and starts a local
 * book server on a free port, all during onCreate. It counts started activities and tracks the
 * resumed one. When the network receiver reports that connectivity is back and a user token
 * exists, it shows a loading dialog, enqueues a one-time AllSyncWorker and observes it until it
 * finishes, then dismisses the dialog. onNetworkAttached and onNetworkDetached register and
 * unregister the receiver behind a flag. Injection in onCreate must come before the first
 * WorkManager.getInstance call, because the WorkManager configuration reads the injected worker
 * factory.
 */
package com.beldedex.neatreader.r2.main

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.work.Configuration
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.beldedex.neatreader.r2.apiclient.exception.LoadFontException
import com.beldedex.neatreader.core.datautils.BookProgressSync
import com.beldedex.neatreader.r2.receiver.NetworkChangeReceiver
import com.beldedex.neatreader.utils.NetworkUtils
import com.beldedex.neatreader.utils.BookOpener
import com.beldedex.neatreader.utils.SharedPreferenceHelper
import com.beldedex.neatreader.r2.work.AllSyncWorker
import com.beldedex.neatreader.r2.work.SyncWorkerFactory
import callback.AppStatusHolder
import callback.ApplicationCallbacks
import app.di.component.AppComponent
import component.DaggerAppComponent
import app.reader.util.DeviceInfo2
import app.dialog.LoadingDialog
import io.realm.Realm
import io.realm.RealmConfiguration
import java.io.IOException
import javax.inject.Inject
import logging.Logger
import app.di.module.AppModule
import org.readium.r2.streamer.Parser.PubBox
import org.readium.r2.streamer.Server.Server
import logging.ErrorLogger

class NeatApplication : Application(), NetworkChangeReceiver.NetworkStateListener,
    Application.ActivityLifecycleCallbacks,
    AppStatusHolder,
    ApplicationCallbacks,
    Configuration.Provider {
    private lateinit var networkChangeReceiver: NetworkChangeReceiver
    /**
     * Set only by onNetworkAttached and onNetworkDetached, so the lateinit receiver is read only
     * after it has been assigned, and is never registered twice.
     */
    private var receiverRegistered: Boolean = false

    private var server: Server? = null
    /**
     * Goes up in onActivityStarted and down in onActivityStopped. When switching from activity A
     * to B, B starts before A stops, so the count stays at least 1 and only reaches 0 when no
     * activity is visible.
     */
    private var activityCount = 0
    /**
     * Replaced on every resume and never cleared. It is null when the resumed activity is not an
     * AppCompatActivity.
     */
    private var currentActivity: AppCompatActivity? = null
    /**
     * True from enqueue until the observer sees a finished state. onActivityResumed reads it to
     * decide whether a leftover sync dialog should be closed.
     */
    private var batchSyncRunning = false


    /**
     * Holds whatever the last setNetworkType call stored; nothing in this class interprets it.
     */
    private var networkType: Int = 0

    @Inject
    lateinit var dataHelper: BookProgressSync

    @Inject
    lateinit var spHelper: SharedPreferenceHelper

    @Inject
    lateinit var reportManager: ErrorLogger

    @Inject
    lateinit var workerFactory: SyncWorkerFactory


    /**
     * Assigned only by initBaseComponent, so reading it or appComponent earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var baseComponent: AppComponent
        private set
    val appComponent: AppComponent get() = baseComponent


    companion object {
        /**
         * A null context makes the cast throw instead of returning null, as does an application
         * context of another type.
         */
        fun fromContext(context: Context?): NeatApplication {
            return context?.applicationContext as NeatApplication
        }

        // The names callers use for fromContext.
        fun from(context: Context?): NeatApplication = fromContext(context)
        fun of(context: Context?): NeatApplication = fromContext(context)
        operator fun get(context: Context?): NeatApplication = fromContext(context)
        fun getInstance(context: Context?): NeatApplication = fromContext(context)
        fun getApplication(context: Context?): NeatApplication = fromContext(context)
    }

    private fun isWorkFinished(info: WorkInfo): Boolean {
        return info.state.isFinished
    }

    /**
     * Only finished states (succeeded, failed or cancelled) close the dialog, and only on the
     * activity current at that moment. If none is current, onActivityResumed closes it later
     * because batchSyncRunning is already false.
     */
    private fun handleSyncWorkInfo(application: NeatApplication, info: WorkInfo) {
        Logger.info("同步流程, 获得worker结果: ${info.state}")
        if (info.state.isFinished) {
            Logger.info("同步流程, worker结束, 隐藏加载框")
            val activity = application.currentActivity
            if (activity != null) {
                application.dismissBatchSyncDialog(activity)
            }
        }
    }


    /**
     * Does nothing when there is no server, for example after stopServer has set it to null.
     */
    fun addBook(pubBox: PubBox?, fileName: String, port: Int, pathBase: String? = null) {
        server?.addBook(pubBox, fileName, assets, port, pathBase)
    }

    /**
     * Must run before inject(this), since the injected fields come from this component.
     */
    fun initBaseComponent(): AppComponent {
        baseComponent = DaggerAppComponent.builder()
            .module(AppModule(this))
            .build()
        return baseComponent
    }

    /**
     * 隐藏同步的加载框
     */
    private fun dismissBatchSyncDialog(activity: AppCompatActivity) {
        // The tag matches the one used by showBatchSyncDialog. When no fragment has that tag,
        // nothing happens, and a fragment with that tag is assumed to be a LoadingDialog.
        activity.supportFragmentManager.findFragmentByTag("BATCH_SYNC_LOADING")
            ?.let { dialog ->
                (dialog as LoadingDialog).dismissDialog()
            }
    }

    /**
     * Realm.init has to run before the default configuration is set, so that later
     * Realm.getDefaultInstance calls open the named file.
     */
    private fun initRealm() {
        Realm.init(this)
        val config = RealmConfiguration.Builder()
            .name("neatDB.realm")
            .build()
        Realm.setDefaultConfiguration(config)
    }

    private fun createServer() {
        // The port is chosen before the server exists, and startServer runs immediately
        // afterwards.
        server = Server(BookOpener.findFreePort())
        startServer()
    }


    private fun hasActiveActivities(): Boolean {
        return activityCount > 0
    }


    private fun showBatchSyncDialog(activity: AppCompatActivity) {
        // Skips activities that are already finishing, where showing a fragment dialog could fail.
        if (!activity.isFinishing) {
            LoadingDialog.newInstance()
                .showDialog(activity.supportFragmentManager, "BATCH_SYNC_LOADING")
        }
    }

    private fun startServer() {
        server?.let {
            // Starts the server only when it is not already running. If start throws, the error is
            // logged and reported, and the return skips resource loading.
            if (it.isAlive.not()) {
                try {
                    it.start()
                } catch (ex: IOException) {
                    Logger.error(ex)
                    reportManager.logError("图书本地服务器启动失败 startServer", ex)
                    return
                }
                try {
                    // A non-empty returned string is treated as a font-writing failure and
                    // reported wrapped in LoadFontException, while exceptions thrown here are
                    // reported directly.
                    val addLog = it.loadResources(assets, applicationContext)
                    if (addLog.isNullOrEmpty().not()) {
                        reportManager.logError("字体文件写入失败", LoadFontException(addLog!!))
                    }
                } catch (e: Exception) {
                    Logger.error(e)
                    reportManager.logError("字体文件写入失败", e)
                }
            }
        }
    }

    private fun stopServer() {
        // The server is stopped only if it is alive, but the reference is always dropped, so
        // addBook becomes a no-op afterwards.
        if (server != null && server!!.isAlive) {
            server!!.stop()
        }
        server = null
    }

    override fun attachBaseContext(base: Context) {
        // Falls back to the unwrapped base context when wrapContext returns null.
        val context = DeviceInfo2.wrapContext(base)
        if (context != null) {
            super.attachBaseContext(context)
        } else {
            super.attachBaseContext(base)
        }
    }

    override fun setNetworkType(networkType: Int) {
        this.networkType = networkType
    }

    override fun getNetworkType(): Int {
        return this.networkType
    }

    override fun onNetworkLost() {
        // do nothing
    }

    override fun onNetworkAttached(activity: String) {
        Logger.info("网络状态, $activity -> 注册监听 ")
        if (!receiverRegistered) {
            this.networkChangeReceiver =
                NetworkChangeReceiver(NetworkUtils.isNetworkAvailable(this), this)
            networkChangeReceiver.register(this, networkChangeReceiver)
            this.receiverRegistered = true
        }
    }

    override fun onNetworkAvailable() {
        Logger.info("同步流程, ===================== 网络重连, 上传所有未同步图书 =====================")
        // 登陆后同步
        if (spHelper.userToken == null) {
            return
        }
        // 仅在有前台activity时同步
        if (hasActiveActivities().not()) {
            return
        }

        currentActivity?.let {
            showBatchSyncDialog(it)
            // Asks for expedited execution but runs as normal work when the expedited quota is
            // used up.
            val workRequest = OneTimeWorkRequestBuilder<AllSyncWorker>()
                .setInputData(workDataOf("key_sync_category" to true))
                .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                .build()
            val workManager = WorkManager.getInstance(this)
            workManager.enqueue(workRequest)

            val workInfoLiveData = workManager.getWorkInfoByIdLiveData(workRequest.id)
            // The observer is not tied to an activity's lifecycle, so it outlives activity
            // recreation and removes itself once the work finishes.
            batchSyncRunning = true
            // observeForever is bound to no lifecycle, so the observer removes itself on the first
            // finished state. handleSyncWorkInfo still runs for that final value, which is what
            // closes the dialog.
            workInfoLiveData.observeForever(object : Observer<WorkInfo> {
                override fun onChanged(value: WorkInfo) {
                    if (isWorkFinished(value)) {
                        batchSyncRunning = false
                        workInfoLiveData.removeObserver(this)
                    }
                    handleSyncWorkInfo(application = this@NeatApplication, info = value)
                }
            })
        }
    }

    override fun onNetworkDetached(activity: String) {
        Logger.info("网络状态, $activity -> 取消监听")
        if (receiverRegistered) {
            networkChangeReceiver.unregister(this, networkChangeReceiver)
            receiverRegistered = false
        }
    }

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
        Logger.debug("activity生命周期, %s onCreated, mActivityCount = %s", activity.localClassName, activityCount)
    }

    override fun onActivityDestroyed(activity: Activity) {
        Logger.debug("activity生命周期, %s onDestroyed, mActivityCount = %s", activity.localClassName, activityCount)
    }

    override fun onActivityPaused(activity: Activity) {
        Logger.debug("activity生命周期, %s onPaused, mActivityCount = %s", activity.localClassName, activityCount)
    }

    override fun onActivityResumed(activity: Activity) {
        Logger.debug("activity生命周期, %s onResumed, mActivityCount = %s", activity.localClassName, activityCount)
        // Non-AppCompat activities set this to null, so a later sync will not start while they are
        // in front.
        currentActivity = activity as? AppCompatActivity
        // A sync that ended while this activity was stopped or recreated left its dialog showing.
        if (!batchSyncRunning) currentActivity?.let { dismissBatchSyncDialog(it) }
    }


    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {
        Logger.debug(
            "activity生命周期, %s onActivitySaveInstanceState, mActivityCount = %s",
            activity.localClassName, activityCount
        )
    }

    override fun onActivityStarted(activity: Activity) {
        activityCount++
        Logger.debug("activity生命周期, %s onStarted, mActivityCount = %s", activity.localClassName, activityCount)
    }

    override fun onActivityStopped(activity: Activity) {
        activityCount--
        Logger.debug("activity生命周期, %s onStopped, mActivityCount = %s", activity.localClassName, activityCount)
    }

    override fun onCreate() {
        initBaseComponent().inject(this)
        super.onCreate()
        Logger.init(this)
        initRealm()
        // Device details are reported only after the user has accepted the terms.
        if (spHelper.isUserTermsAccepted) reportDeviceInfo()
        reportManager.init()
        createServer()
        // Registered last, so activities that started before this point are not counted.
        registerActivityLifecycleCallbacks(this)
    }


    /**
     * WorkManager initializes itself on its first getInstance call with this configuration, so workers are
     * built by workerFactory.
     */
    override fun getWorkManagerConfiguration(): Configuration =
        Configuration.Builder().setWorkerFactory(workerFactory).build()

    /**
     * Android calls onTerminate only in emulated processes, so on real devices the server is not
     * stopped here.
     */
    override fun onTerminate() {
        stopServer()
        super.onTerminate()
    }


    fun reportDeviceInfo() {
        spHelper.saveDeviceIdIfAbsent()
        val usrName = spHelper.userName
        // The second element of appLanguageAndServer is sent as the server type.
        val mCurrentServerType = spHelper.appLanguageAndServer[1]
        val mDeviceId = spHelper.deviceId
        reportManager.reportUser(usrName, mCurrentServerType, mDeviceId)
    }
}
