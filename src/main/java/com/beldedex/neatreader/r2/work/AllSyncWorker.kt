/*
 * Runs a background sync job that uploads pending local reading changes and can then reconcile the
 * book category list with the server. createWork reads the user token and device id, and
 * buildBatchSyncChain then runs four steps in order: load every SyncTask from Realm, upload each
 * task's parts, delete the synced tasks using the merged responses, and finally run the optional
 * category sync. The companion helpers hold the steps of that chain. The worker instance is passed
 * into them so they can reach its SharedPreferenceHelper and createTaskObservables.
 */
package com.beldedex.neatreader.r2.work

import android.content.Context
import androidx.work.ForegroundInfo
import androidx.work.ListenableWorker
import androidx.work.RxWorker
import androidx.work.WorkerParameters
import app.api.ApiProvider
import com.beldedex.neatreader.core.datautils.BookSyncRepository
import com.beldedex.neatreader.core.datautils.RealmRxHelper
import com.beldedex.neatreader.model.CategoryResponse
import com.beldedex.neatreader.model.ReadInfoResponse
import com.beldedex.neatreader.model.ReadProgressUpdateResponse
import com.beldedex.neatreader.model.BookMarkUpdateResponse
import com.beldedex.neatreader.model.NoteUpdateResponse
import com.beldedex.neatreader.r2.database.SyncTask
import com.beldedex.neatreader.utils.SharedPreferenceHelper
import logging.Logger
import io.reactivex.ObservableSource
import io.reactivex.Single
import io.reactivex.Observable
import io.realm.Realm
import app.sync.SyncTaskHelper
import app.sync.ThreadGuard

class AllSyncWorker(
    appContext: Context,
    private val workerParams: WorkerParameters,
    private val sharedPreferenceHelper: SharedPreferenceHelper
) : RxWorker(appContext, workerParams) {

    /**
     * Both credentials must be present; if either is null, nothing is queried or uploaded and the
     * work fails straight away.
     */
    override fun createWork(): Single<ListenableWorker.Result> {
        val token = sharedPreferenceHelper.getUserToken()
        val deviceId = sharedPreferenceHelper.getDeviceId()
        // the token itself is kept out of the log
        Logger.info("同步流程[batch同步], 1. 接受的参数, token = ${if (token == null) "null" else "***"}, deviceId = $deviceId")
        if (token != null && deviceId != null) {
            return buildBatchSyncChain(
                token = token,
                deviceId = deviceId
            )
        }
        return Single.just(ListenableWorker.Result.failure())
    }

    /**
     * Supplies the notification that WorkManager shows if this work runs in the foreground.
     */
    override fun getForegroundInfo(): Single<ForegroundInfo> {
        return Single.just(SyncTaskHelper.createSyncNotification(applicationContext))
    }

    /**
     * When the task list is empty, the filter stops the upload and delete steps, but the upstream
     * still completes, so the category sync runs anyway. Because onErrorReturn sits after andThen,
     * an error in the upload, delete or category step turns into Result.failure rather than an
     * error signal. doFinally runs its log on both paths.
     */
    private fun buildBatchSyncChain(
        token: String,
        deviceId: String
    ): Single<ListenableWorker.Result> = RealmRxHelper.fromQuery { realm ->
        queryAllSyncTasks(realm)    // 获得所有的syncTask
    }.filter { syncTasks ->
        // 没有数据上传
        hasSyncTasks(syncTasks)
    }.flatMap { syncTasks ->
        // 执行数据上传任务
        createSyncObservable(
            worker = this@AllSyncWorker,
            token = token,
            deviceId = deviceId,
            syncTasks = syncTasks
        )
    }.flatMap { responseMap ->
        // 删除数据上传任务
        deleteSyncTasksThenFetch(responseMap)

    }.ignoreElements()
        .andThen(
            syncCategories(token, deviceId)
        ).onErrorReturn {
            // Maps any error from the whole chain to a failure result, so WorkManager receives a
            // Result instead of an error.
            logBatchSyncFailure(it)
        }.doFinally {
            logBatchSyncSuccess()
        }


    /**
     * Each task yields zero to three upload sources, one for each non-null part, in task order.
     * For example, a task with progress and a note plus a task with only a bookmark gives three
     * sources: progress, note, bookmark.
     */
    private fun createTaskObservables(
        token: String,
        deviceId: String,
        tasks: List<SyncTask>
    ): List<ObservableSource<*>> = buildList {
        for (t in tasks) {
            Logger.info("同步流程[batch同步], 2.9 创建observable: $t")
            t.readProgress?.let { add(SyncTaskHelper.uploadReadProgress(t, token, deviceId)) }
            t.bookMark?.let { add(SyncTaskHelper.uploadBookmark(t, token, deviceId)) }
            t.note?.let { add(SyncTaskHelper.uploadNote(t, token, deviceId)) }
        }
    }

    /**
     * The flag comes from the work's input data and defaults to false, so category sync only
     * happens when the enqueuer asks for it.
     */
    private fun syncCategories(
        token: String,
        deviceId: String
    ): Single<ListenableWorker.Result> {
        return if (workerParams.inputData.getBoolean(KEY_SYNC_CATEGORY, false)) {
            ApiProvider.Companion.getInstance()
                .apiService.getServerCategoryInfo(token, deviceId)
                .map {
                    handleCategoryResponse(
                        worker = this@AllSyncWorker,
                        token = token,
                        deviceId = deviceId,
                        response = it
                    )
                }
        } else {
            Logger.info("同步流程[分类更新], 5.1 跳过")
            Single.just(ListenableWorker.Result.success())
        }
    }

    companion object {
        const val KEY_SYNC_CATEGORY = "key_sync_category"
        /**
         * ThreadGuard is asserted before the bulk Realm read.
         */
        private fun queryAllSyncTasks(realm: Realm): List<SyncTask> {
            ThreadGuard.assertBackgroundThread()
            return BookSyncRepository.getInstance().getSyncTasksBulk(realm)
        }

        private fun hasSyncTasks(syncTasks: List<SyncTask>): Boolean {
            Logger.info("同步流程[batch同步], 2. 获得所有的syncTask, size = ${syncTasks.size}")
            return syncTasks.isNotEmpty()
        }

        private fun logBatchSyncFailure(e: Throwable): ListenableWorker.Result {
            Logger.error(e, "同步流程[batch同步], 4. 操作失败")
            return ListenableWorker.Result.failure()
        }

        private fun logBatchSyncSuccess() {
            Logger.info("同步流程[batch同步], ===================== 6. batch同步成功, 结束worker任务 =====================")
        }

        /**
         * Observable.zip waits until every upload source has emitted, then passes their results in
         * source order as one array. If no task has any of the three parts, the source list is
         * empty and zip completes without emitting, so the delete step does not run.
         */
        private fun createSyncObservable(
            worker: AllSyncWorker,
            token: String,
            deviceId: String,
            syncTasks: List<SyncTask>
        ): ObservableSource<Map<String, ReadInfoResponse>> {
            val map = worker.createTaskObservables(token, deviceId, syncTasks)
            Logger.info("同步流程[batch同步], 3. 存在syncTask, 开始服务器同步: ${map.size}")
            return Observable.zip(map) { array ->
                mergeApiResponses(array)
            }
        }

        /**
         * Groups responses by bookGuid, building each ReadInfoResponse by copying in one field at
         * a time. A progress response and a note response for the same book end up as one entry
         * holding both. A second response of the same type for that book replaces the first, and
         * responses of any other type are ignored.
         */
        private fun mergeApiResponses(responses: Array<Any>): Map<String, ReadInfoResponse> {
            Logger.info("同步流程[batch同步], 3.1 API response, size = ${responses.size}")
            val readInfos = mutableMapOf<String, ReadInfoResponse>()
            responses.forEach {
                when (it) {
                    is ReadProgressUpdateResponse -> {
                        readInfos[it.bookGuid] = (readInfos[it.bookGuid] ?: ReadInfoResponse())
                            .copy(readProgressResponse = it)
                    }

                    is BookMarkUpdateResponse -> {
                        readInfos[it.bookGuid] = (readInfos[it.bookGuid] ?: ReadInfoResponse())
                            .copy(bookMarkResponse = it)

                    }

                    is NoteUpdateResponse -> {
                        readInfos[it.bookGuid] = (readInfos[it.bookGuid] ?: ReadInfoResponse())
                            .copy(noteResponse = it)
                    }
                }
            }

            return readInfos
        }

        /**
         * The cleanup runs through RealmRxHelper with the merged response map. The empty string it
         * emits is discarded later by ignoreElements.
         */
        private fun deleteSyncTasksThenFetch(
            responseMap: Map<String, ReadInfoResponse>
        ): ObservableSource<String> {
            return RealmRxHelper.fromQuery { realm ->
                deleteSyncTasks(responseMap, realm)
            }
        }

        private fun deleteSyncTasks(
            map: Map<String, ReadInfoResponse>,
            realm: Realm
        ): String {
            Logger.info("同步流程[batch同步], 4. 删除数据库syncTask")
            BookSyncRepository.getInstance().cleanSyncTasks(realm, map)
            return ""
        }

        /**
         * Only code 1 triggers a comparison of update times; any other code still returns success
         * without changing anything. For example, with a local time of 200 and a server time of
         * 150, the local category string is uploaded stamped 200. With a local time of 100 and a
         * server time of 150, the server's category info and time are saved locally.
         */
        private fun handleCategoryResponse(
            worker: AllSyncWorker,
            token: String,
            deviceId: String,
            response: CategoryResponse
        ): ListenableWorker.Result {
            Logger.info("同步流程[分类更新], 5. response: code = ${response.code}, message = ${response.message}")
            if (response.code == 1) {
                val localUpdateTime = worker.sharedPreferenceHelper.getCategoryUpdateTime()
                Logger.info("同步流程[分类更新], 5.1 分类时间比较: ${localUpdateTime} vs. ${response.categoryUpdateTime}")
                when {
                    localUpdateTime > response.categoryUpdateTime -> {
                        Logger.info("同步流程[分类更新], 5.2 分类 本地时间 > 服务器时间 需要上传")
                        // blockingGet makes this upload finish before map returns. Its result is
                        // discarded, but if it throws, the error reaches onErrorReturn and the
                        // work fails.
                        ApiProvider.Companion.getInstance()
                            .apiService.updateServerCategoryInfo(
                                token,
                                deviceId,
                                worker.sharedPreferenceHelper.getBookCategory() ?: "null",
                                localUpdateTime
                            ).blockingGet()
                    }

                    localUpdateTime < response.categoryUpdateTime -> {
                        Logger.info("同步流程[分类更新], 5.2 分类 本地时间 < 服务器时间 使用服务器")
                        worker.sharedPreferenceHelper
                            .saveBookCategory(response.categoryInfo, response.categoryUpdateTime)
                    }

                    else -> {
                        Logger.info("同步流程[分类更新], 5.2 分类 本地时间 = 服务器时间 无操作")
                    }
                }
            }

            return ListenableWorker.Result.success()
        }
    }

    /**
     * Builds the worker with the SharedPreferenceHelper held by the factory, since that helper is
     * a constructor argument that the default worker construction does not provide.
     */
    class Factory(private val sharedPreferenceHelper: SharedPreferenceHelper) {
        fun createWorker( appContext: Context,workerParams: WorkerParameters): ListenableWorker {
            return AllSyncWorker(appContext, workerParams, sharedPreferenceHelper)
        }
    }
}
