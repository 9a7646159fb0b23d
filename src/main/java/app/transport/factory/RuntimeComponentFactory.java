/*
 * Supplies a TaskExecutor from ExecutorModule.provideRuntimeExecutor, passed through d_2.d and
 * cast, on each call to get or provide. getInstance returns one shared factory that the nested
 * Holder creates on first access. The factory has no fields, so sharing it carries no state.
 */
package app.transport.factory;

import com.google.android.datatransport.runtime.dagger.internal.b_2;
import com.google.android.datatransport.runtime.dagger.internal.d_2;

public final class RuntimeComponentFactory implements b_2 {
    public RuntimeComponentFactory() {
    }

    public static RuntimeComponentFactory getInstance() {
        return RuntimeComponentFactory.Holder.instance;
    }

    public static TaskExecutor provide() {
        return (TaskExecutor) d_2.d(ExecutorModule.provideRuntimeExecutor());
    }

    @Override
    public TaskExecutor get() {
        return provide();
    }

    private abstract static class Holder {
        private static final RuntimeComponentFactory instance = new RuntimeComponentFactory();

        private Holder() {
        }
    }
}
