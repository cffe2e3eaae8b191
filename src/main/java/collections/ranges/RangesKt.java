package collections.ranges;

public abstract class RangesKt extends d_2 {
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

    public static a_2 downTo(int $this$downTo, int to) {
        return a_2.i.a($this$downTo, to, -1);
    }
}
