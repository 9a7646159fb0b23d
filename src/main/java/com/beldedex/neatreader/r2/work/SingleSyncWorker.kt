/*
 * Runs one background sync job for a book's read progress, bookmarks or notes, chosen by the
 * subject, book GUID and progress passed in the worker's input data. createWork checks the inputs
 * and builds a SyncSubject. If the network is down or no user token is saved, only read progress
 * is stored in Realm and any other subject fails. Otherwise the matching sync chain loads or
 * creates the book's SyncTask, sends the upload requests through SyncTaskHelper, and clears the
 * task parts the server accepted. Each chain runs on Rx: a Realm query, then the network calls,
 * then a Realm write, reduced to one Result.
 */
package com.beldedex.neatreader.r2.work

import android.content.Context
import androidx.work.ForegroundInfo
import androidx.work.ListenableWorker
import androidx.work.ListenableWorker.Result
import androidx.work.RxWorker
import androidx.work.WorkerParameters
import com.beldedex.neatreader.r2.database.SyncTask
import com.beldedex.neatreader.core.datautils.BookSyncRepository
import com.beldedex.neatreader.core.datautils.RealmRxHelper
import com.beldedex.neatreader.model.BookMarkUpdateResponse
import com.beldedex.neatreader.model.NoteUpdateResponse
import com.beldedex.neatreader.model.ReadInfoResponse
import com.beldedex.neatreader.model.ReadProgressUpdateResponse
import com.beldedex.neatreader.model.ReadRecord
import com.beldedex.neatreader.utils.NetworkUtils
import com.beldedex.neatreader.utils.SharedPreferenceHelper
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Single
import io.realm.Realm
import logging.Logger
import app.sync.SyncTaskHelper
import java.util.Optional

// 同步细节, 后台同步任务
class SingleSyncWorker(
    appContext: Context,
    private val workerParams: WorkerParameters,
    private val sharedPreferenceHelper: SharedPreferenceHelper
) : RxWorker(appContext, workerParams) {
    // 功能: 工厂 - 创建当前worker
    class SyncWorkerFactory(
        private val sharedPreferenceHelper: SharedPreferenceHelper
    ) {
        /**
         * The factory passes the shared SharedPreferenceHelper to each new worker, because
         * WorkManager's default factory only gives a worker a Context and WorkerParameters.
         */
        fun createWorker(appContext: Context, params: WorkerParameters): ListenableWorker =
            SingleSyncWorker(appContext, params, sharedPreferenceHelper)
    }

    /**
     * Keys for the worker's input data: callers must put the subject as an Int and the book GUID
     * and progress as Strings, or the reads in createWork fall back to -1 or null.
     */
    companion object {
        const val KEY_SUBJECT = "subject"
        const val KEY_BOOK_GUID = "book_guid"
        const val KEY_BOOK_PROGRESS = "book_progress"
    }

    /**
     * Picks one of three outcomes: failure for bad input, a local save when offline or logged out,
     * or a full server sync. A missing token is not checked with the other input, because a read
     * progress update must still be saved locally without it.
     */
    override fun createWork(): Single<Result> {
        val userToken: String? = sharedPreferenceHelper.userToken
        val deviceId: String? = sharedPreferenceHelper.deviceId
        // The default -1 means no subject was given, and the check below turns it into failure.
        val subject: Int = workerParams.inputData.getInt(KEY_SUBJECT, -1)
        val bookGuid: String? = workerParams.inputData.getString(KEY_BOOK_GUID)
        val bookProgress: String? = workerParams.inputData.getString(KEY_BOOK_PROGRESS)

        // 不输出token原文
        Logger.info("同步流程, 1. 接受的参数, token = %s, deviceId = %s, subject = %s",
            userToken?.let { "***" },
            deviceId,
            subject
        )

        // Fails at once without touching the database when the GUID is null or empty, the device
        // id is missing, or the subject key is absent.
        if (bookGuid.isNullOrEmpty() || deviceId == null || subject == -1) {
            return Single.just(Result.failure())
        }

        // The subject is built before the network check, so both the offline path and the server
        // path use the same value.
        val syncSubject: SyncSubject = SyncSubject.createSubject(subject, bookGuid, bookProgress)
        // A logged-out user counts the same as no network: the request cannot be sent, so only
        // read progress is kept for a later run.
        if (!NetworkUtils.isNetworkAvailable(applicationContext) || userToken == null) {
            // 没网/未登录, 保存同步任务到本地
            if (syncSubject is SyncSubject.ReadProgress) {
                Logger.info("同步流程, 2. 没网/未登录，不进行服务器请求, 只保存syncTask")
                return saveReadProgressLocally(syncSubject)

            } else {
                Logger.info("同步流程, " +
                        "===================== " +
                        "2. 没网/非同步阅读进度, 结束worker" +
                        " =====================")
                return Single.just(Result.failure())
            }
        }

        Logger.info("同步流程, 2. 有网 - 进行服务器请求")
        return syncWithServer(syncSubject, userToken, deviceId)

    }

    // region 没网保存同步任务 + 保存阅读进度本地
    private fun saveReadProgressLocally(
        progress: SyncSubject.ReadProgress
    ): Single<Result> {
        Logger.info("同步流程, 3. 数据库保存阅读进度")

        // ignoreElements drops whatever the Realm update emits, so success depends only on it
        // finishing. Any database error becomes Result.failure instead of a failed Single, and
        // doFinally logs the end on success, failure or dispose.
        return RealmRxHelper.fromQuery { Realm ->
            BookSyncRepository.getInstance().updateBookAndSync(
                Realm, ReadRecord.ReadProgress(
                    progress.bookGuid,
                    progress.progressStr
                )
            )
        }.ignoreElements().andThen(Single.just(Result.success())).onErrorReturn {
            Logger.error(it, "同步流程, 4. 数据库操作失败")
            Result.failure()
        }.doFinally {
            Logger.info("同步流程, " +
                    "===================== " +
                    "5. 结束worker任务 " +
                    "=====================")
        }
    }
    // endregion

    // region 有网 - 服务器请求
    private fun syncWithServer(
        syncSubject: SyncSubject, token: String, deviceId: String
    ): Single<Result> {
        Logger.info("同步流程, 3. 服务器同步, subject = %s", syncSubject)

        // This when is used as an expression with no else branch, so these three branches must
        // cover every SyncSubject type the compiler knows of.
        return when(syncSubject) {
            is SyncSubject.ReadProgress -> {
                syncReadProgressWithServer(token, deviceId,
                    ReadRecord.ReadProgress(syncSubject.bookGuid, syncSubject.progressStr))
            }
            is SyncSubject.BookMark -> {
                syncBookMarkWithServer(token, deviceId, syncSubject.bookGuid)
            }
            is SyncSubject.BookNote ->{
                syncNoteWithServer(token, deviceId, syncSubject.bookGuid)
            }
        }
    }
    // endregion

    // region 同步阅读进度
    private fun syncReadProgressWithServer(token: String, deviceId: String,
        progress: ReadRecord.ReadProgress
    ) : Single<Result> {
        // 保存阅读进度到数据库
        return RealmRxHelper.fromQuery {
            // Saves the new progress and gets back the book's SyncTask, then uploads it and writes
            // the results back. firstOrError takes the single Result. If there is no task, the
            // stream is empty and the Single fails with NoSuchElementException.
            saveReadProgressTask(progress, it) }
            .flatMap { syncTaskOptional ->
            syncReadProgressTask(this@SingleSyncWorker, token, deviceId, syncTaskOptional as
                    Optional<SyncTask>)
        }.flatMap {
            uploadReadInfo(progress, it)
        }.firstOrError()
         .doFinally { logSyncEnd() }
    }

    private fun saveReadProgressTask(
            progress: ReadRecord.ReadProgress,
        realm: Realm
    ): Optional<SyncTask> {
        Logger.info("同步流程[阅读进度], 4. 保存数据库syncTask")
        return BookSyncRepository.getInstance().updateBookAndSync(realm, progress)
    }

    private fun syncReadProgressTask(
            worker: SingleSyncWorker,
            token: String,
            deviceId: String,
        syncTaskOptional: Optional<SyncTask>
    ): ObservableSource<ReadInfoResponse> {
        // An empty Optional means there is nothing to upload for this book. Observable.empty then
        // skips the upload and the Realm write.
        return if (syncTaskOptional.isPresent) {
            // 同步阅读进度
            val syncTask = syncTaskOptional.get()
            // Only the parts of the task that are set get a request, so the zip below waits on one
            // to three calls.
            val requests = worker.buildSyncRequests(syncTask, token, deviceId)
            Logger.info("同步流程[阅读进度], 4.1 服务器同步图书")

            // zip waits for one item from every request and passes the results as an array in the
            // order buildSyncRequests added them: read progress, then bookmark, then note. If any
            // request fails, the whole chain fails.
            Observable.zip(requests) {
                ReadInfoResponse.create(*it)
            }
        }
        else {
            Logger.info("同步流程[阅读进度], 4.1 非同步图书")
            Observable.empty()
        }
    }

    // region realm查询API请求结果
    private fun uploadReadInfo(
            progress: ReadRecord.ReadProgress,
            readInfoResponse: ReadInfoResponse
    ): ObservableSource<Result> {
        return RealmRxHelper.fromQuery { Realm ->
            finishReadProgressSync(readInfoResponse, progress, Realm)
        }
    }

    // endregion

    // region 获取服务器数据, 删除同步任务
    private fun finishReadProgressSync(readInfoResponse: ReadInfoResponse,
                                       progress: ReadRecord.ReadProgress, realm: Realm
    ) : Result {
        Logger.info("同步流程[关闭图书], 4.2 API请求完成, 删除数据库syncTask")
        // Each flag tells clearSyncTask which part of the task the server took, so parts that
        // failed stay queued for a later run.
        val readProgressSynced = readInfoResponse.hasReadProgress()
        // 没有对应的响应时视为已同步
        val bookMarkSynced = readInfoResponse.bookMarkResponse?.let { it.code == 1 } ?: true
        val noteSynced = readInfoResponse.noteResponse?.let { it.code == 1 } ?: true
        BookSyncRepository.getInstance().clearSyncTask(realm,
            SyncStatus.ReadProgressStatus(
                progress.bookGuid, readProgressSynced, bookMarkSynced, noteSynced
            )
        )
        return Result.success()
    }
    // endregion

    private fun logSyncEnd() {
        Logger.info("同步流程[书签同步], 5. ===================== 流程结束 =====================")
    }

    // endregion

    // region 同步书签
    private fun syncBookMarkWithServer(
            token: String,
            deviceId: String, bookGuid: String): Single<Result> {
        // Unlike the progress chain, this one only reads the existing SyncTask and does not write
        // new progress first. If no task is found, firstOrError fails the Single.
        return RealmRxHelper.fromQuery { realm ->
            queryBookMarkTask(bookGuid, realm)
        }.flatMap { syncTaskOptional ->
            syncBookMarkTask(token, deviceId, syncTaskOptional as Optional<SyncTask>)
        }.flatMap { info ->
            uploadBookMark(bookGuid, info)
        }.firstOrError().doFinally { logBookMarkEnd() }
    }

    // region 书签数据库query
    private fun queryBookMarkTask(bookGuid: String, realm: Realm): Optional<SyncTask> {
        return BookSyncRepository.getInstance().findSyncTask(realm, bookGuid)
    }
    // endregion

    // region 书签service发起请求
    private fun syncBookMarkTask(
            token: String,
            deviceId: String, syncTaskOptional: Optional<SyncTask>
    ): ObservableSource<ReadInfoResponse> {

        return if (syncTaskOptional.isPresent) {
            // 同步书签
            Logger.info("同步流程[书签同步], 4. 服务器同步图书")
            val syncTask = syncTaskOptional.get()

            // Read progress and bookmark are always both uploaded here, whichever parts the task
            // has set. The casts assume SyncTaskHelper emits those exact response types, and the
            // note slot is null because no note request is made.
            val requests = Observable.zip(
                    SyncTaskHelper.uploadReadProgress(syncTask, token, deviceId),
                    SyncTaskHelper.uploadBookmark(syncTask, token, deviceId)
            ) { progress, bookMark ->
            ReadInfoResponse( progress as ReadProgressUpdateResponse,
                    bookMark as BookMarkUpdateResponse, null)
            }

            requests
        } else {
            Logger.info("同步流程[书签同步], 4. 非同步图书")
            Observable.empty()
        }
    }
    // endregion

    // region 请求结束, 发起realm数据库请求
    private fun uploadBookMark(
            bookGuid: String,
        readInfoResponse: ReadInfoResponse): ObservableSource<Result> {
        return RealmRxHelper.fromQuery { Realm ->
            markBookMarkSynced(Realm, readInfoResponse, bookGuid)
        }
    }

    private fun markBookMarkSynced(
        realm: Realm,
        readInfoResponse: ReadInfoResponse,
        bookGuid: String
    ) : Result {
        Logger.info("同步流程[书签同步], 4.1 API请求完成, 删除数据库syncTask")
        // The flags come from the response, so clearSyncTask only drops the read progress and
        // bookmark parts that were returned.
        BookSyncRepository.getInstance().clearSyncTask(realm,
                SyncStatus.BookMarkStatus(bookGuid,
                        readInfoResponse.hasReadProgress(), readInfoResponse.hasBookMark()))
        return Result.success()
    }
    // endregion

    private fun logBookMarkEnd() {
        Logger.info("同步流程[书签同步], 5. ===================== 流程结束 =====================")
    }

    // endregion

    // region 同步笔记
    private fun syncNoteWithServer(
            token: String,
            deviceId: String, bookGuid: String): Single<Result> {
        // Same shape as the bookmark chain: find the task, upload read progress plus notes, then
        // clear what succeeded. An empty result makes firstOrError fail the Single.
        return RealmRxHelper.fromQuery { realm ->
            queryNoteTask(bookGuid, realm)
        }.flatMap { syncTaskOptional ->
            syncNoteTask(token, deviceId, syncTaskOptional as Optional<SyncTask>)
        }.flatMap { info ->
            uploadNote(bookGuid, info)
        }.firstOrError().doFinally { logNoteEnd() }
    }

    // region 笔记数据库query
    private fun queryNoteTask(
            bookGuid: String, realm: Realm
    ): Optional<SyncTask> {
        return BookSyncRepository.getInstance().findSyncTask(realm, bookGuid)
    }
    // endregion

    // region 笔记service发起请求
    private fun syncNoteTask(
            token: String,
            deviceId: String, syncTaskOptional: Optional<SyncTask>
    ): ObservableSource<ReadInfoResponse> {

        return if (syncTaskOptional.isPresent) {
            // 同步笔记
            Logger.warn("同步流程[笔记同步], 4. 服务器同步图书")
            val syncTask = syncTaskOptional.get()

            // Pairs the read progress upload with the note upload. The bookmark slot of
            // ReadInfoResponse is left null.
            val requests = Observable.zip(
                    SyncTaskHelper.uploadReadProgress(syncTask, token, deviceId),
                    SyncTaskHelper.uploadNote(syncTask, token, deviceId)
            ) { progress, note ->
            ReadInfoResponse( progress as ReadProgressUpdateResponse,
                    null, note as NoteUpdateResponse)
            }

            requests
        } else {
            Logger.info("同步流程[笔记同步], 4. 非同步图书")
            Observable.empty()
        }
    }
    // endregion

    // region 请求结束, 发起realm数据库请求
    private fun uploadNote(bookGuid: String, readInfoResponse: ReadInfoResponse): ObservableSource<Result> {
        return RealmRxHelper.fromQuery { Realm ->
           markNoteSynced(Realm, readInfoResponse, bookGuid)
        }
    }

    private fun markNoteSynced(
        realm: Realm,
        readInfoResponse: ReadInfoResponse,
        bookGuid: String
    ) : Result {
        Logger.info("同步流程[书签同步], 4.1 API请求完成, 删除数据库syncTask")

        // The note status carries flags only for read progress and notes, so any bookmark part of
        // the task is not marked by this path.
        BookSyncRepository.getInstance().clearSyncTask(realm, SyncStatus.BookNoteStatus(
            bookGuid, readInfoResponse.hasReadProgress(), readInfoResponse.hasNote()))
        return Result.success()
    }
    // endregion

    private fun logNoteEnd() {
        Logger.info("同步流程[书签同步], 5. ===================== 流程结束===================== ")
    }
    // endregion

    // region 准备实际的同步任务
    private fun buildSyncRequests(syncTask: SyncTask, token: String, deviceId: String):
            List<Observable<*>> {
        // Requests are added in a fixed order (progress, bookmark, note), and the zip in
        // syncReadProgressTask gets its array in this order. A task with none of the three set
        // yields an empty list.
        val requests = mutableListOf<Observable<*>>()

        // 转换 + 追加同步阅读进度的API请求
        if (syncTask.readProgress != null) {
            requests.add(
                SyncTaskHelper.uploadReadProgress(syncTask, token, deviceId)
            )
        }

        // 转换 + 追加同步书签的API请求
        if (syncTask.bookMark != null) {
            requests.add(
                SyncTaskHelper.uploadBookmark(syncTask, token, deviceId)
            )
        }

        // 转换 + 追加同步笔记的API请求
        if (syncTask.note != null) {
            requests.add(
                SyncTaskHelper.uploadNote(syncTask, token, deviceId)
            )
        }

        // toList returns a read-only copy, so callers cannot add to the working list.
        return requests.toList()
    }
    // endregion

    override fun getForegroundInfo(): Single<ForegroundInfo> =
        Single.just(SyncTaskHelper.createSyncNotification(applicationContext))
}
