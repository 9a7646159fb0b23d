/*
 * Forwards a download stream's lifecycle to the task, tagging each call with the book GUID; errors
 * are also sent to Crashlytics and the logger.
 */
package app.download

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.beldedex.neatreader.r2.apiclient.exception.ApiException
import logging.Logger
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class DownloadObserver(private val fileCallBack: BookDownloadTask, private val bookGuid: String) : Observer<Any> {

    override fun onComplete() {
        fileCallBack.onComplete(bookGuid)
    }

    override fun onError(e: Throwable) {
        // The message given to the task comes from ApiException.fromThrowable, while Crashlytics
        // gets the raw throwable.
        fileCallBack.onError(ApiException.fromThrowable(e).message, bookGuid)
        FirebaseCrashlytics.getInstance().log("下载失败 bookGuid: " + bookGuid)
        FirebaseCrashlytics.getInstance().recordException(e)
        Logger.d(e, "下载图书")
    }

    override fun onNext(t: Any) {

    }

    override fun onSubscribe(d: Disposable) {
        fileCallBack.onSubscribe(d, bookGuid)
    }
}
