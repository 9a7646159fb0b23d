// Stand-in for androidx.work.RxWorker (work-rxjava2, not served here): a ListenableWorker whose
// work is an RxJava 2 Single. The Single from createWork() is subscribed on the worker's
// background executor and its result completes the future WorkManager waits on; stopping the
// worker disposes the subscription.
package androidx.work;

import android.content.Context;

import androidx.work.impl.utils.futures.SettableFuture;

import com.google.common.util.concurrent.ListenableFuture;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public abstract class RxWorker extends ListenableWorker {
    private volatile Disposable running;

    public RxWorker(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    public abstract Single<Result> createWork();

    /** Needed only for expedited work, which runs as a foreground service. */
    public Single<ForegroundInfo> getForegroundInfo() {
        return Single.error(new IllegalStateException(
                "Expedited WorkRequests require a RxWorker to provide an implementation for `getForegroundInfo()`"));
    }

    @Override
    public ListenableFuture<Result> startWork() {
        return subscribe(createWork());
    }

    @Override
    public ListenableFuture<ForegroundInfo> getForegroundInfoAsync() {
        return subscribe(getForegroundInfo());
    }

    @Override
    public void onStopped() {
        Disposable disposable = running;
        if (disposable != null) {
            disposable.dispose();
        }
    }

    private <T> ListenableFuture<T> subscribe(Single<T> single) {
        SettableFuture<T> future = SettableFuture.create();
        single.subscribeOn(Schedulers.from(getBackgroundExecutor()))
                .subscribe(new SingleObserver<T>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        running = d;
                        // A future cancelled by WorkManager ends the work as well.
                        future.addListener(() -> {
                            if (future.isCancelled()) {
                                d.dispose();
                            }
                        }, Runnable::run);
                    }

                    @Override
                    public void onSuccess(T value) {
                        future.set(value);
                    }

                    @Override
                    public void onError(Throwable e) {
                        future.setException(e);
                    }
                });
        return future;
    }
}
