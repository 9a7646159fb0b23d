/*
 * Exposes a flag, fixed at false when the class loads, that reports whether duration assertions
 * are enabled. Four empty per-thread slots are also created at that time.
 */
package util.timing;

public abstract class DurationAssertions {

    private static final boolean durationAssertionsEnabled;
    private static final ThreadLocal[] threadLocals;

    static {
        durationAssertionsEnabled = false;
        threadLocals = new ThreadLocal[4];
        for (int i = 0; i < threadLocals.length; i++) {
            threadLocals[i] = new ThreadLocal<>();
        }
    }

    public static final boolean isDurationAssertionsEnabled() {
        return durationAssertionsEnabled;
    }
}
