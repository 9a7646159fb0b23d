/*
 * Wraps an Android Handler as an Executor, so each submitted Runnable is posted to that handler's
 * message queue.
 */
package app.compat;

import android.os.Handler;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

public abstract class HandlerExecutorCompat {
    public static Executor create(Handler handler) {
        return new HandlerExecutor(handler);
    }

    private static class HandlerExecutor implements Executor {

        private final Handler handler;

        HandlerExecutor(Handler handler) {
            this.handler = y.h_2.g(handler);
        }

        @Override
        public void execute(Runnable command) {
            // Handler.post returns false when the queue will not accept the task, for instance
            // while its looper is quitting; this is turned into the rejection that Executor
            // callers expect.
            if (!handler.post(y.h_2.g(command))) {
                throw new RejectedExecutionException(handler + " is shutting down");
            }
        }
    }

}
