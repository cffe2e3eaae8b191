package collections.ranges;

import Y0.g_2;

public final class IntRange extends b1.a_2 {

    public static final ConstructorMarker Companion = new ConstructorMarker(null);

    public static final IntRange EMPTY = new IntRange(1, 0);

    public static final class ConstructorMarker {
        public ConstructorMarker() {
        }

        public ConstructorMarker(g_2 marker) {
            this();
        }
    }

    public IntRange(int start, int endInclusive) {
        super(start, endInclusive, 1);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof IntRange)) {
            return false;
        }
        // All empty ranges are equal whatever their bounds, which matches the shared hash of -1.
        if (isEmpty() && ((IntRange) other).isEmpty()) {
            return true;
        }
        IntRange range = (IntRange) other;
        return a() == range.a() && b() == range.b();
    }

    @Override
    public int hashCode() {
        if (isEmpty()) {
            return -1;
        }
        // For a()=2 and b()=5 the hash is 2*31+5 = 67.
        return (a() * 31) + b();
    }

    @Override
    public boolean isEmpty() {
        // The range is empty when a() exceeds b(). When the two are equal, the range holds exactly
        // one value.
        return a() > b();
    }

    @Override
    public String toString() {
        return a() + ".." + b();
    }

    /**
     * Both bounds are inclusive.
     */
    public boolean contains(int value) {
        return a() <= value && value <= b();
    }
}
