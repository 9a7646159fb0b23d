// Stand-in for the Aliyun OSS Android SDK's OSSAsyncTask: handle of a running request, to cancel it
// or ask whether it has finished.
package com.alibaba.sdk.android.oss.internal;

import java.util.concurrent.Future;

public class OSSAsyncTask<T> {
    private volatile Future<?> future;
    private volatile boolean canceled;

    public void setFuture(Future<?> future) {
        this.future = future;
    }

    /** Stops the request at its next chunk; it then ends with onFailure(ClientException), unless done. */
    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public boolean isCompleted() {
        Future<?> f = future;
        return f != null && f.isDone();
    }
}
