/*
 * Models a closed int interval with step 1 on top of IntProgression. Equality, hashing and
 * toString compare ranges by their endpoints, and all empty ranges count as equal.
 */
package collections.ranges;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.ranges.IntProgression;

public final class IntRange extends IntProgression {

    public static final ConstructorMarker Companion = new ConstructorMarker(null);

    /**
     * Since 1 exceeds 0 this range is empty, and by equals it matches any other empty range
     * whatever its bounds.
     */
    public static final IntRange EMPTY = new IntRange(1, 0);

    public static final class ConstructorMarker {
        public ConstructorMarker() {
        }

        public ConstructorMarker(DefaultConstructorMarker marker) {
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
        if (isEmpty() && ((IntRange) other).isEmpty()) {
            return true;
        }
        IntRange range = (IntRange) other;
        return getFirst() == range.getFirst() && getLast() == range.getLast();
    }

    @Override
    public int hashCode() {
        if (isEmpty()) {
            // Every empty range hashes to -1, which keeps hashCode consistent with equals treating
            // all empty ranges as one.
            return -1;
        }
        // For getFirst()=2 and getLast()=5 the hash is 2*31+5 = 67.
        return (getFirst() * 31) + getLast();
    }

    @Override
    public boolean isEmpty() {
        // The range is empty when getFirst() exceeds getLast(). When the two are equal, the range holds exactly
        // one value.
        return getFirst() > getLast();
    }

    @Override
    public String toString() {
        return getFirst() + ".." + getLast();
    }

    public boolean contains(int value) {
        return getFirst() <= value && value <= getLast();
    }
}
