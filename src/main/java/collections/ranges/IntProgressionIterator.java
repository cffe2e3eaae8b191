/*
 * Walks an arithmetic progression from first to last by step. The constructor decides emptiness
 * from the sign of step, and nextInt returns next and then advances it.
 */
package collections.ranges;

import kotlin.collections.IntIterator;

import java.util.NoSuchElementException;

public final class IntProgressionIterator extends IntIterator {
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
        // For an empty progression hasMore is false, so the first nextInt() throws.
        this.next = !this.hasMore ? last : first;
    }

    @Override
    public int nextInt() {
        int value = this.next;
        // Stopping depends on next landing exactly on last: first 1, last 5, step 2 yields 1, 3,
        // 5, and at 5 hasMore turns false instead of stepping, so next never moves past last.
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
