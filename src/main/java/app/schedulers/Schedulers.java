/*
 * Exposes RxJava schedulers through static accessors. The static block builds the single,
 * trampoline, computation and I/O schedulers from Callable suppliers, each of which returns the
 * DEFAULT of a nested holder class, and it stores a new-thread scheduler directly. Most accessors
 * pass the stored scheduler through a further call before returning it, while fromExecutor builds
 * a fresh ExecutorScheduler on every call.
 */
package app.schedulers;

import io.reactivex.Scheduler;
import io.reactivex.internal.schedulers.ExecutorScheduler;
import io.reactivex.internal.schedulers.k_2;
import io.reactivex.internal.schedulers.l_2;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public abstract class Schedulers {
    /**
     * Built once in the static block below; the accessors read them.
     */
    static final Scheduler SINGLE;
    static final Scheduler TRAMPOLINE;
    static final Scheduler COMPUTATION;
    static final Scheduler NEW_THREAD;
    static final Scheduler IO;

    public static Scheduler trampoline() {
        return u7.a_2.t(TRAMPOLINE);
    }

    public static Scheduler fromExecutor(Executor executor) {
        // The false argument turns off interruptible workers, so disposing a task does not
        // interrupt its thread.
        return new ExecutorScheduler(executor, false);
    }

    public static Scheduler computation() {
        return u7.a_2.v(COMPUTATION);
    }

    public static Scheduler io() {
        return u7.a_2.w(IO);
    }

    public static Scheduler single() {
        return u7.a_2.y(SINGLE);
    }

    public static Scheduler newThread() {
        return NEW_THREAD;
    }

    static {
        SINGLE = u7.a_2.h(new SingleSupplier());
        TRAMPOLINE = u7.a_2.e(new TrampolineSupplier());
        COMPUTATION = u7.a_2.f(new ComputationSupplier());
        NEW_THREAD = l_2.g();
        IO = u7.a_2.g(new IoSupplier());
    }

    /**
     * Each supplier returns its holder's DEFAULT, so the holder class, and the scheduler in it, is
     * created only when call runs.
     */
    static final class TrampolineSupplier implements Callable {
        TrampolineSupplier() {
        }

        @Override
        public Scheduler call() {
            return TrampolineHolder.DEFAULT;
        }
    }

    static final class SingleSupplier implements Callable {
        SingleSupplier() {
        }

        @Override
        public Scheduler call() {
            return SingleHolder.DEFAULT;
        }
    }

    static final class IoSupplier implements Callable {
        IoSupplier() {
        }

        @Override
        public Scheduler call() {
            return IoHolder.DEFAULT;
        }
    }

    static final class ComputationSupplier implements Callable {
        ComputationSupplier() {
        }

        @Override
        public Scheduler call() {
            return ComputationHolder.DEFAULT;
        }
    }

    /**
     * Each holder keeps its DEFAULT scheduler in a static field that the JVM initializes once, on
     * first access to that class.
     */
    abstract static class IoHolder {
        static final Scheduler DEFAULT = new io.reactivex.internal.schedulers.f_2();

        IoHolder() {
        }
    }

    abstract static class ComputationHolder {
        static final Scheduler DEFAULT = new io.reactivex.internal.schedulers.e_2();

        ComputationHolder() {
        }
    }

    abstract static class TrampolineHolder {
        static final Scheduler DEFAULT = new io.reactivex.internal.schedulers.a_2();

        TrampolineHolder() {
        }
    }

    abstract static class SingleHolder {
        static final Scheduler DEFAULT = new k_2();

        SingleHolder() {
        }
    }
}
