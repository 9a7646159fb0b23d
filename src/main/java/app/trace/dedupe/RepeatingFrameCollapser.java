/*
 * filter runs collapse and keeps its output only when it is shorter, otherwise returning the
 * input. collapse walks the frames once and maps each frame to the index where it was last seen.
 * When a frame reappears, isRepeatingSequence tests whether the block since that sighting repeats
 * right away; if so, the whole block is either copied or skipped in one step.
 */
package app.trace.dedupe;

import java.util.HashMap;
import java.util.Map;

/**
 * Collapses repeating sequences of stack frames, keeping at most the given number of occurrences.
 *
 * <p>For example, with the default of one, a|b|c|d|c|d|c|d| is collapsed to a|b|c|d|
 */
public class RepeatingFrameCollapser implements StackTraceFilter {

    /**
     * The number of copies of a repeating block kept per run. With 1, consecutiveRepeats starts at
     * 1, so the test 1 < 1 fails and every repeat is dropped; zero or a negative value acts the
     * same way.
     */
    private final int maxRepeats;

    public RepeatingFrameCollapser() {
        this(1);
    }

    public RepeatingFrameCollapser(int maxRepeats) {
        this.maxRepeats = maxRepeats;
    }

    /**
     * Compares frames last to current-1 with the same number of frames starting at current,
     * returning false if that second block would run past the end. Example: in a,b,c,d,c,d with
     * last=2 and current=4, the length is 2 and c,d matches c,d, so the result is true.
     */
    private static boolean isRepeatingSequence(
            StackTraceElement[] stackTrace, int last, int current) {
        int patternLength = current - last;
        if ((current + patternLength) > stackTrace.length) {
            return false;
        }

        for (int i = 0; i < patternLength; i++) {
            if (!stackTrace[last + i].equals(stackTrace[current + i])) {
                return false;
            }
        }
        return true;
    }

    private static StackTraceElement[] collapse(StackTraceElement[] stackTrace, int allowedRepeats) {
        Map<StackTraceElement, Integer> functionToLine = new HashMap<>();

        // Sized to the input, the most the output can hold, since each input frame is written at
        // most once.
        StackTraceElement[] withoutDuplicates = new StackTraceElement[stackTrace.length];

        int outputIndex = 0;
        int consecutiveRepeats = 1;
        for (int i = 0; i < stackTrace.length; i++) {
            StackTraceElement function = stackTrace[i];
            int position = i;
            // Stored values are autoboxed indexes that are never null, so a null lookup means the
            // frame has not been seen yet.
            boolean functionHasBeenVisited = functionToLine.get(function) != null;

            if (functionHasBeenVisited) {
                int previousFunctionAppearance = functionToLine.get(function);
                boolean repeatingSequence =
                        isRepeatingSequence(stackTrace, previousFunctionAppearance, i);
                if (repeatingSequence) {
                    int size = i - previousFunctionAppearance;
                    if (consecutiveRepeats < allowedRepeats) {
                        System.arraycopy(stackTrace, i, withoutDuplicates, outputIndex, size);
                        outputIndex += size;
                        consecutiveRepeats++;
                    }
                    // Jumps over the rest of the block, and the loop's i++ covers the final step.
                    // In a|b|c|d|c|d|c|d with one allowed, i=4 finds c at 2 and moves to 6; then
                    // i=6 finds c at 4, since position recorded the block start, and moves past
                    // the end.
                    i += (size - 1);
                } else {
                    // Reset consecutive repeats because we aren't in a repeating sequence
                    consecutiveRepeats = 1;

                    withoutDuplicates[outputIndex] = stackTrace[i];
                    outputIndex += 1;
                }
            } else {
                // Reset consecutive repeats because we aren't in a repeating sequence
                consecutiveRepeats = 1;

                withoutDuplicates[outputIndex] = stackTrace[i];
                outputIndex += 1;
            }

            // Track the last time we've seen this function
            // In case it repeats.
            functionToLine.put(function, position);
        }

        // Trims the array to the outputIndex slots that were actually filled.
        StackTraceElement[] result = new StackTraceElement[outputIndex];
        System.arraycopy(withoutDuplicates, 0, result, 0, outputIndex);

        return result;
    }

    @Override
    public StackTraceElement[] filter(StackTraceElement[] stackTrace) {
        StackTraceElement[] collapsed = collapse(stackTrace, maxRepeats);
        // When nothing shrank, the caller's own array is returned rather than a copy.
        if (collapsed.length < stackTrace.length) {
            return collapsed;
        } else {
            return stackTrace;
        }
    }
}
