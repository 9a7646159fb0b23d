package rx

import com.beldedex.neatreader.r2.apiclient.exception.ApiException
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * Observer for API calls. Subscribing goes to onStart, each response to onSuccess, and any failure
 * is wrapped by ApiException.fromThrowable and handed to onError(ApiException), which calls
 * onFailure. Subclasses override either level.
 */
abstract class ApiObserver<T : Any> : Observer<T> {
    open fun onStart(d: Disposable) {}

    open fun onSuccess(response: T) {}

    open fun onFailure(e: ApiException) {}

    override fun onSubscribe(d: Disposable) = onStart(d)

    override fun onNext(t: T) = onSuccess(t)

    override fun onError(e: Throwable) = onError(e as? ApiException ?: ApiException.fromThrowable(e))

    open fun onError(e: ApiException) = onFailure(e)

    override fun onComplete() {}
}
