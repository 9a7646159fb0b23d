/*
 * Downloads a book by fetching it from the service, passing each response body to the task for
 * saving, and reporting the outcome through a DownloadObserver keyed by the book GUID.
 */
package app.download

import rx.SchedulerTransformer
import com.beldedex.neatreader.utils.BookUtils
import java.util.concurrent.TimeUnit
import okhttp3.ResponseBody

class BookDownloader(private val apiInfo: BookDownloadService) {

    fun download(url: String, callBack: BookDownloadTask, bookGuid: String) {

        val secureUrl = BookUtils.httpToHttps(url)

        // Saving runs in doOnNext because the observer's onNext does nothing with the body.
        apiInfo.fetchBook(bookGuid, secureUrl!!)
            .throttleFirst(300, TimeUnit.MILLISECONDS)
            .doOnNext { responseBody -> saveBody(callBack, responseBody) }
            .compose(SchedulerTransformer.applySchedulers())
            .subscribe(DownloadObserver(callBack, bookGuid))
    }

    private fun saveBody(callBack: BookDownloadTask, responseBody: ResponseBody) {
        callBack.download(responseBody)
    }
}
