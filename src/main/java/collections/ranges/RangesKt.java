/*
 * Clamps an int or long to a single bound and builds descending int progressions.
 */
package collections.ranges;

import kotlin.ranges.IntProgression;

public abstract class RangesKt {
    public static int coerceAtLeast(int value, int minimumValue) {
        return value < minimumValue ? minimumValue : value;
    }

    public static int coerceAtMost(int value, int maximumValue) {
        return value > maximumValue ? maximumValue : value;
    }

    public static long coerceAtMost(long value, long maximumValue) {
        return value > maximumValue ? maximumValue : value;
    }

    public static IntProgression downTo(int value, int to) {
        // Step -1 counts down, so downTo(5, 2) covers 5, 4, 3, 2, while downTo(2, 5) is empty.
        return IntProgression.Companion.fromClosedRange(value, to, -1);
    }
}
