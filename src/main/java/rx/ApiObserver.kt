package rx

import com.beldedex.neatreader.r2.apiclient.exception.ApiException
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * Observer for API calls: a failure arrives as an ApiException. Subclasses override either the
 * Rx names (onSubscribe, onNext, onError(ApiException)) or the callback names (onStart,
 * onSuccess / onResult, onFailure); each Rx event is forwarded to its callback name.
 * Also imported as o5.BaseObserver, app.rx.ResponseCallback and rx.ResultObserver.
 */
abstract class ApiObserver<T : Any> : Observer<T> {

    override fun onSubscribe(d: Disposable) = onStart(d)

    open fun onStart(d: Disposable) {}

    override fun onNext(t: T) = onSuccess(t)

    open fun onSuccess(t: T) = onResult(t)

    open fun onResult(t: T) {}

    override fun onError(e: Throwable) = onError(e as? ApiException ?: ApiException.fromThrowable(e))

    open fun onError(e: ApiException) = onFailure(e)

    open fun onFailure(e: ApiException) {}

    override fun onComplete() {}
}
