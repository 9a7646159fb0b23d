/*
 * Supplies a TaskExecutor built by ExecutorModule.provideExecutor, passed through d_2.d and cast,
 * on each call to get or provide. getInstance returns one shared factory, which the nested Holder
 * creates lazily the first time it is used.
 */
package app.transport.factory;

import com.google.android.datatransport.runtime.dagger.internal.b_2;
import com.google.android.datatransport.runtime.dagger.internal.d_2;

public final class ExecutorFactory implements b_2 {
    public ExecutorFactory() {
    }

    public static ExecutorFactory getInstance() {
        return ExecutorFactory.Holder.instance;
    }

    public static TaskExecutor provide() {
        return (TaskExecutor) d_2.d(ExecutorModule.provideExecutor());
    }

    @Override
    public TaskExecutor get() {
        return provide();
    }

    private abstract static class Holder {
        private static final ExecutorFactory instance = new ExecutorFactory();

        private Holder() {
        }
    }
}
