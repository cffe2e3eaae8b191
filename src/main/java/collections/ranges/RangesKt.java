package collections.ranges;

import kotlin.ranges.IntProgression;

public abstract class RangesKt {
    /**
     * Clamps from below: coerceAtLeast(-3, 0) is 0, and coerceAtLeast(5, 0) is 5.
     */
    public static int coerceAtLeast(int $this$coerceAtLeast, int minimumValue) {
        return $this$coerceAtLeast < minimumValue ? minimumValue : $this$coerceAtLeast;
    }

    /**
     * Clamps from above. A value equal to the maximum passes through unchanged.
     */
    public static int coerceAtMost(int $this$coerceAtMost, int maximumValue) {
        return $this$coerceAtMost > maximumValue ? maximumValue : $this$coerceAtMost;
    }

    public static long coerceAtMost(long $this$coerceAtMost, long maximumValue) {
        return $this$coerceAtMost > maximumValue ? maximumValue : $this$coerceAtMost;
    }

    public static IntProgression downTo(int $this$downTo, int to) {
        return IntProgression.Companion.fromClosedRange($this$downTo, to, -1);
    }
}
