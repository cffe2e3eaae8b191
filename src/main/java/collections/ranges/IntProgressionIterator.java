package collections.ranges;

import P0.y_2;

import java.util.NoSuchElementException;

public final class IntProgressionIterator extends y_2 {
    public final int last;
    public final int step;
    public boolean hasMore;
    public int next;

    public IntProgressionIterator(int first, int last, int step) {
        boolean hasElements;
        this.step = step;
        this.last = last;
        if (step > 0) {
            hasElements = first <= last;
        } else {
            hasElements = first >= last;
        }
        this.hasMore = hasElements;
        // For an empty progression hasMore is false, so the first a() throws.
        this.next = !this.hasMore ? last : first;
    }

    @Override
    public int a() {
        int value = this.next;
        // Iteration stops only on exact equality, so last must be reachable from first in whole
        // steps. First 1, last 7, step 3 yields 1, 4, 7.
        if (value == this.last) {
            if (!this.hasMore) {
                throw new NoSuchElementException();
            }
            this.hasMore = false;
        } else {
            this.next = this.step + value;
        }
        return value;
    }

    public boolean hasNext() {
        return this.hasMore;
    }
}
