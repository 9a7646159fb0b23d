/*
 * Keeps a book's reading progress, bookmark and note in step between the local Realm store and the
 * server, using RxJava chains. There are two read paths. uploadLocalState pushes the three values
 * from a SyncTask in parallel and, if any push reports data, fetches the server copy and merges
 * it. fetchServerProgress skips the upload and merges the server copy into a cached BookInfo. Both
 * merges keep, for each field, whichever side has the later update time, and write through
 * BookSyncRepository on a Realm that is closed in a finally block. Other entry points save pending
 * bookmarks or notes off the main thread, queue a WorkManager job for one sync subject, and post
 * category info tied to a lifecycle.
 */
package com.beldedex.neatreader.core.datautils

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkManager
import androidx.work.workDataOf
import app.api.ApiProvider
import com.beldedex.neatreader.r2.apiclient.exception.SyncException
import com.beldedex.neatreader.r2.database.BookInfo
import com.beldedex.neatreader.r2.database.SyncTask
import com.beldedex.neatreader.model.BookMarkUpdateResponse
import com.beldedex.neatreader.model.GeneralResponse
import com.beldedex.neatreader.model.NoteUpdateResponse
import com.beldedex.neatreader.model.ReadInfoResponse
import com.beldedex.neatreader.model.ReadProgressUpdateResponse
import com.beldedex.neatreader.model.ReadRecord
import com.beldedex.neatreader.model.ReadResult
import com.beldedex.neatreader.model.ServerBookReadInfoResponse
import com.beldedex.neatreader.model.UpdateServerBookMarkRequest
import com.beldedex.neatreader.model.UpdateServerNoteRequest
import com.beldedex.neatreader.r2.work.SingleSyncWorker
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.realm.Realm
import logging.Logger
import logging.ErrorLogger
import rx.SchedulerTransformer
import java.util.Optional
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit

/**
 * reportManager is used only to report a missing reading progress in enqueueSingleSync.
 */
class BookProgressSync(private val reportManager: ErrorLogger) {

    /**
     * Serves as the zip function in uploadLocalState, so it runs once, after each of the three
     * update calls has emitted.
     */
    private fun combineResponses(
            progressResponse: ReadProgressUpdateResponse,
            bookMarkResponse: BookMarkUpdateResponse,
            noteResponse: NoteUpdateResponse
    ): ReadInfoResponse {
        Logger.info("同步流程, 打开书本, 3.15, zip 状态: progress: $progressResponse bookMark: $bookMarkResponse note: $noteResponse")
        return ReadInfoResponse(progressResponse, bookMarkResponse, noteResponse)
    }

    private fun logError(e: Throwable) {
        Logger.error(e)
    }

    /**
     * Decides what follows the three uploads: if any response carries data, the server read info
     * for syncTask.guid is fetched and merged against the SyncTask's times, while the merged
     * result is written under bookGuid.
     */
    private fun resolveReadInfo(
        token: String,
        deviceId: String,
        syncTask: SyncTask,
        bookGuid: String,
        readInfoResponse: ReadInfoResponse): ObservableSource<ReadResult> {
        return if (readInfoResponse.hasReadProgress() || readInfoResponse.hasBookMark() || readInfoResponse.hasNote()) {
            ApiProvider.getInstance().service()
                .getServerBookReadInfo(token, deviceId, syncTask.guid)
                .map { resolveUploadResponse(syncTask, bookGuid, it) }
        } else if (readInfoResponse.readProgressResponse.code == -999) {
            Observable.just(ReadResult.Empty)
        } else {
            Observable.error(Throwable("Sync book read info error"))
        }
    }

    /**
     * Maps the server read info to a ReadResult: code -999 gives Empty, code 1 merges and gives
     * Success(2, response), and any other code leaves local data untouched and gives Success(1,
     * null).
     */
    private fun resolveUploadResponse(syncTask: SyncTask, bookGuid: String, response: ServerBookReadInfoResponse): ReadResult {
        when (response.code) {
            -999 -> return ReadResult.Empty
            1 -> {
                Logger.info("同步流程, 打开书本, 3.18, 先上传, 请求成功")
                var progress: String? = null
                var bookMark: String? = null
                var note: String? = null
                // Each field is taken from the server when its server time is newer. All three
                // server times are still passed on.
                if (response.readProgressUpdateTime > syncTask.readProgressUpdateTime) {
                    Logger.info("同步流程, 打开书本, 3.2 先上传 server进度时间 > db进度时间, 使用服务器数据, readProgress = ${response.readProgress}")
                    progress = response.readProgress
                }
                if (response.bookMarkUpdateTime > syncTask.bookMarkUpdateTime) {
                    Logger.info("同步流程, 打开书本, 3.2 先上传 server书签时间 > db书签时间, 使用服务器数据, readProgress = ${response.readProgress}")
                    bookMark = response.bookMark
                }
                if (response.noteUpdateTime > syncTask.noteUpdateTime) {
                    Logger.info("同步流程, 打开书本, 3.2 先上传 server笔记时间 > db笔记时间, 使用服务器数据, readProgress = ${response.readProgress}")
                    note = response.note
                }

                val repository = BookSyncRepository.getInstance()
                val realm = repository.getRealm()

                // The Realm is handed back in finally, so it is closed even when the write throws,
                // and the exception then leaves this method instead of returning a result.
                try {
                    repository.applyReadingProgress(realm, bookGuid, progress, bookMark, note,
                            response.readProgressUpdateTime,
                            response.bookMarkUpdateTime,
                            response.noteUpdateTime)
                } finally {
                    repository.closeRealm(realm)
                }

                return ReadResult.Success(2, response)
            }
            else -> {
                // 使用本地数据
                return ReadResult.Success(1, null)
            }
        }
    }

    /**
     * Has the same three outcomes as resolveUploadResponse, but compares against the times cached
     * in dbBookReadInfo and writes through updateBookProgress, keyed by that BookInfo's guid.
     */
    private fun resolveOpenResponse(dbBookReadInfo: BookInfo, response: ServerBookReadInfoResponse): ReadResult {
        Logger.info("同步流程, 打开书本, 3.2 请求成功")
        when (response.code) {
            -999 -> return ReadResult.Empty

            1 -> {
                Logger.info("同步流程, 打开书本, 3.25 开始对比阅读数据: 数据库数据 vs. 服务器数据")
                var progress: String? = null
                var bookMark: String? = null
                var note: String? = null
                // Same per-field rule as the upload path, compared against the cached BookInfo
                // times instead of the SyncTask.
                if (response.readProgressUpdateTime > dbBookReadInfo.readProgressUpdateTime) {
                    Logger.info("同步流程, 打开书本, 3 server进度时间 > db进度时间, 使用服务器数据, readProgress = %s", response.readProgress)
                    progress = response.readProgress
                }
                if (response.bookMarkUpdateTime > dbBookReadInfo.bookMarkUpdateTime) {
                    Logger.info("同步流程, 打开书本, 3.3 server书签时间 > db书签时间, 使用服务器数据, readProgress = %s", response.readProgress)
                    bookMark = response.bookMark
                }
                if (response.noteUpdateTime > dbBookReadInfo.noteUpdateTime) {
                    Logger.info("同步流程, 打开书本, 3.3 server笔记时间 > db笔记时间, 使用服务器数据, readProgress = %s", response.readProgress)
                    note = response.note
                }

                val repository = BookSyncRepository.getInstance()
                val realm = repository.getRealm()

                try {
                    Logger.info("同步流程, 打开书本, 3.4 对比完成, 更新数据库缓存的阅读信息")
                    repository.updateBookProgress(realm, dbBookReadInfo.guid, progress, bookMark, note,
                            response.readProgressUpdateTime,
                            response.bookMarkUpdateTime,
                            response.noteUpdateTime)
                } finally {
                    repository.closeRealm(realm)
                }

                return ReadResult.Success(2, response)
            }
            else -> {
                Logger.info("同步流程, 打开书本, .5 请求异常 -> 数据库阅读数据 readProgress = ${dbBookReadInfo.readProgress}")
                // 其他情况, 返回本地数据
                return ReadResult.Success(1, null)
            }
        }
    }

    /**
     * Runs savePendingBookmark inside the Realm query helper and keeps only its first emission;
     * firstOrError makes the Single fail if the source completes without emitting.
     */
    private fun firstPendingOrEmpty(pending: ReadRecord): Single<Optional<*>> {
        return RealmRxHelper.fromQuery<Optional<*>> { realm -> savePendingBookmark(pending, realm) }
                .firstOrError()
    }

    /**
     * Only bookmark and note records are saved; any other ReadRecord subtype throws
     * IllegalArgumentException.
     */
    private fun savePendingBookmark(pendingData: ReadRecord, realm: Realm): Optional<*> {
        return when (pendingData) {
            is ReadRecord.BookMark,
            is ReadRecord.BookNote -> {
                Logger.info("同步流程, 书签更新, thread: ${Thread.currentThread().name}, 执行保存书签/笔记syncTask操作")
                BookSyncRepository.getInstance().updateBookAndSync(realm, pendingData)
            }
            else -> throw IllegalArgumentException("Unhandled pendingData = $pendingData")
        }
    }

    /**
     * The three update calls are built from the SyncTask's values and times and zipped, so nothing
     * goes on until each has answered, and an error from any one of them fails the whole result.
     */
    fun uploadLocalState(token: String,
                         deviceId: String,
                         guid: String,
                         syncTask: SyncTask): Observable<ReadResult> {
        val api = ApiProvider.getInstance().service()
        val updateProgressApi = api.updateServerReadProgress(token, deviceId, guid, syncTask.readProgress, syncTask.readProgressUpdateTime)
        val updateBookMarkApi = api.updateServerBookMark(UpdateServerBookMarkRequest(token, deviceId, guid, syncTask.bookMark, syncTask.bookMarkUpdateTime))
        val updateNoteApi = api.updateServerNote(UpdateServerNoteRequest(token, deviceId, guid, syncTask.note, syncTask.noteUpdateTime))

        // The 5-second timeout is applied after flatMap, so it covers the uploads and the
        // follow-up fetch together; on expiry the chain errors with a TimeoutException, a type
        // ApiException.fromThrowable groups under TIMEOUT_ERROR.
        return Observable.zip(updateProgressApi, updateBookMarkApi, updateNoteApi) { readProgress, bookMark, note -> combineResponses(readProgress, bookMark, note) }
            .flatMap { resolveReadInfo(token, deviceId, syncTask, guid, it) }
            .timeout(5L, TimeUnit.SECONDS)
    }

    /**
     * Has no upload step: the server copy is merged straight into the cached BookInfo, under the
     * same 5-second timeout.
     */
    fun fetchServerProgress(token: String,
                            deviceId: String,
                            dbBookReadInfo: BookInfo): Observable<ReadResult> {
        Logger.info("同步流程, 打开书本, 3.1 执行判断结果: 直接获取服务器阅读数据")
        return ApiProvider.getInstance().service()
            .getServerBookReadInfo(token, deviceId, dbBookReadInfo.guid)
            .map { resolveOpenResponse(dbBookReadInfo, it) }
            .timeout(5L, TimeUnit.SECONDS)
    }

    /**
     * Reads the pending record on the io scheduler, hands it to doOnSuccess on the main thread,
     * then saves it on the computation scheduler, so the callback always runs before the save is
     * attempted.
     */
    fun loadPendingInBackground(callable: Callable<ReadRecord>, doOnSuccess: Consumer<in ReadRecord>): Single<Optional<*>> {
        return Single.fromCallable(callable)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess(doOnSuccess)
            .observeOn(Schedulers.computation())
            .flatMap { firstPendingOrEmpty(it) }
    }

    /**
     * 单个子任务交给 WorkManager 执行
     */
    fun enqueueSingleSync(context: Context, subject: Int, bookGuid: String, bookProgress: String? = null) {

        // 阅读进度
        if (subject == 3 && bookProgress == null) {
            // Only reported: the work is still queued, with a null book_progress.
            reportManager.report("进度同步", SyncException("阅读进度为空: $bookGuid"))
        }

        // A null bookProgress is accepted and goes into the worker's input Data as a null value.
        val data = workDataOf(
            Pair("subject", subject),
            Pair("book_guid", bookGuid),
            Pair("book_progress", bookProgress)
        )

        Logger.info("同步流程, ================================ enqueue singleWorker ================================")
        // Requested as expedited; when the app is out of expedited quota, WorkManager runs it as
        // ordinary work rather than rejecting it.
        val singleWorker = OneTimeWorkRequestBuilder<SingleSyncWorker>()
            .setInputData(data)
            .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
            .build()
        WorkManager.getInstance(context).enqueue(singleWorker)
    }

    /**
     * 保存阅读信息
     */
    fun saveReadingInfo(owner: LifecycleOwner, bookGuid: String?, deviceId: String, readProgress: String?, updateTime: Long) {
        // A null bookGuid makes the call do nothing, with no log; a null readProgress is sent as
        // the literal string "null".
        if (bookGuid != null) {
            // The subscription is disposed at the owner's ON_DESTROY, so a reply arriving after
            // that is logged neither as success nor as error.
            ApiProvider.getInstance().service()
                .updateServerCategoryInfo(bookGuid, deviceId, readProgress ?: "null", updateTime)
                .compose(SchedulerTransformer.singleTransformer())
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(owner, Lifecycle.Event.ON_DESTROY)))
                .subscribe({ logUpdateSuccess(it) }, { e -> logError(e) })
        }
    }

    private fun logUpdateSuccess(i: GeneralResponse) {
        Logger.info("更新分类测试, onSuccess $i")
    }
}
