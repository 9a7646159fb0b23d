/*
 * Uploads a SyncTask's bookmark, note and reading progress to the server, and builds the
 * foreground notification for sync work. The extension functions do the work, and SyncTaskHelper
 * only forwards to them. Each upload catches errors with onErrorReturn and emits a response built
 * from 0, the error message and the task's guid, so the Observable emits a value instead of
 * failing. A failed upload therefore arrives as a normal response.
 */
package app.sync

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat
import androidx.work.ForegroundInfo
import com.beldedex.neatreader.model.BookMarkUpdateResponse
import com.beldedex.neatreader.model.NoteUpdateResponse
import com.beldedex.neatreader.model.ReadProgressUpdateResponse
import com.beldedex.neatreader.model.UpdateServerBookMarkRequest
import com.beldedex.neatreader.model.UpdateServerNoteRequest
import com.beldedex.neatreader.r2.database.SyncTask
import com.beldedex.neatreader.r2.nrshared.R
import app.api.ApiProvider
import app.reader.util.ModeChecker
import logging.Logger
import io.reactivex.Observable


/**
 * The channel creation and the notification builder share this id, so the notification is posted
 * on the channel created below.
 */
private const val CHANNEL_ID = "notification.channel.book.sync"
private const val NOTIFICATION_ID = 1001

/** The sync uploads and notification, as the workers call them. */
object SyncTaskHelper {
    fun uploadBookmark(task: SyncTask, token: String, deviceId: String) = task.uploadBookmark(token, deviceId)
    fun uploadNote(task: SyncTask, token: String, deviceId: String) = task.uploadNote(token, deviceId)
    fun uploadReadProgress(task: SyncTask, token: String, deviceId: String) = task.uploadReadProgress(token, deviceId)
    fun createSyncNotification(context: Context) = context.createSyncNotification()
}


/**
 * Sends the token, device id, guid, bookmark and its update time in one request object.
 */
fun SyncTask.uploadBookmark(
    token: String,
    deviceId: String
): Observable<BookMarkUpdateResponse> {
    return ApiProvider.getInstance().getApi()
        .updateServerBookMark(
            UpdateServerBookMarkRequest(
                token,
                deviceId,
                guid,
                bookMark,
                bookMarkUpdateTime
            )
        )
        .onErrorReturn {
            Logger.logError(it)
            // A null error message becomes an empty string, so the response always carries text.
            BookMarkUpdateResponse(0, it.message ?: "", guid)
        }
}

fun SyncTask.uploadNote(
    token: String,
    deviceId: String
): Observable<NoteUpdateResponse> {
    return ApiProvider.getInstance().getApi()
        .updateServerNote(
            UpdateServerNoteRequest(
                token,
                deviceId,
                guid,
                note,
                noteUpdateTime
            )
        )
        .onErrorReturn {
            Logger.logError(it)
            NoteUpdateResponse(0, it.message ?: "", guid)
        }
}

fun SyncTask.uploadReadProgress(
    token: String,
    deviceId: String
): Observable<ReadProgressUpdateResponse> {
    // Reading progress is passed as separate arguments rather than wrapped in a request object.
    return ApiProvider.getInstance().getApi()
        .updateServerReadProgress(token, deviceId, guid, readProgress, readProgressUpdateTime)
        .onErrorReturn {
            Logger.logError(it)
            ReadProgressUpdateResponse(0, it.message ?: "", guid)
        }
}

fun Context.createSyncNotification(): ForegroundInfo {
    val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    // The channel is only created when ModeChecker allows it. Creating a channel with an existing
    // id does not duplicate it, so calling this on every sync is harmless.
    if (ModeChecker.supportsNotificationChannels()) {
        val channel = NotificationChannel(
            CHANNEL_ID, applicationContext.getString(R.string.book_data_sync_channel_name),
            NotificationManager.IMPORTANCE_LOW
        )
        manager.createNotificationChannel(channel)
    }
    // Ongoing, minimum priority and alert-once keep the notification quiet and keep it from being
    // swiped away while sync runs.
    val notification = NotificationCompat.Builder(applicationContext, CHANNEL_ID)
        .setContentTitle(getString(R.string.book_data_sync_notification_title))
        .setContentText(getString(R.string.book_data_sync_notification_message))
        .setSmallIcon(com.beldedex.neatreader.r2.main.R.mipmap.ic_launcher)
        .setWhen(System.currentTimeMillis())
        .setPriority(NotificationCompat.PRIORITY_MIN)
        .setOngoing(true)
        .setOnlyAlertOnce(true)
        .build()
    // The fixed id means every call yields the same notification slot.
    return ForegroundInfo(NOTIFICATION_ID, notification)
}
