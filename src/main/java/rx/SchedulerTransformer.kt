package rx

import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.CompletableTransformer
import io.reactivex.Flowable
import io.reactivex.FlowableTransformer
import io.reactivex.Maybe
import io.reactivex.MaybeSource
import io.reactivex.MaybeTransformer
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.SingleTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.reactivestreams.Publisher

/** Subscribes on the io scheduler and observes on the main thread, for any kind of Rx source. */
class SchedulerTransformer<T> private constructor() : ObservableTransformer<T, T>, SingleTransformer<T, T>,
    MaybeTransformer<T, T>, FlowableTransformer<T, T>, CompletableTransformer {

    override fun apply(upstream: Observable<T>): ObservableSource<T> =
        upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    override fun apply(upstream: Single<T>): SingleSource<T> =
        upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    override fun apply(upstream: Maybe<T>): MaybeSource<T> =
        upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    override fun apply(upstream: Flowable<T>): Publisher<T> =
        upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    override fun apply(upstream: Completable): CompletableSource =
        upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    companion object {
        @JvmStatic fun <T> applySchedulers() = SchedulerTransformer<T>()
        @JvmStatic fun <T> observableIo() = SchedulerTransformer<T>()
        @JvmStatic fun <T> ioToMain() = SchedulerTransformer<T>()
        @JvmStatic fun <T> singleIo() = SchedulerTransformer<T>()
        @JvmStatic fun <T> singleTransformer() = SchedulerTransformer<T>()
        @JvmStatic fun <T> requestTransformer() = SchedulerTransformer<T>()
        @JvmStatic fun <T> schedulers() = SchedulerTransformer<T>()
        @JvmStatic fun completableIo() = SchedulerTransformer<Any>()
        @JvmStatic fun completableTransformer() = SchedulerTransformer<Any>()
        @JvmStatic fun forCompletable() = SchedulerTransformer<Any>()
    }
}
