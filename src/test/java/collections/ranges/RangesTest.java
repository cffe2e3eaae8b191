/*
 * Covers IntRange equality, hashing, text and emptiness. It also covers IntProgressionIterator
 * stepping up, stepping down and over nothing, and the RangesKt helpers that clamp values and
 * build a descending progression.
 */
package collections.ranges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import kotlin.ranges.IntProgression;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

public class RangesTest {

    /**
     * Drains the iterator through hasNext and nextInt only.
     */
    static List<Integer> all(IntProgressionIterator iterator) {
        List<Integer> values = new ArrayList<>();
        while (iterator.hasNext()) {
            values.add(iterator.nextInt());
        }
        return values;
    }

    @Test
    public void intRange() {
        IntRange range = new IntRange(2, 5);
        assertTrue(range.contains(2) && range.contains(5));
        assertFalse(range.contains(1) || range.contains(6));
        assertEquals("2..5", range.toString());
        // The expected 67 equals 31 × 2 + 5 for the bounds 2 and 5.
        assertEquals(67, range.hashCode());
        assertEquals(new IntRange(2, 5), range);
        assertNotEquals(new IntRange(2, 6), range);
        assertFalse(new IntRange(3, 3).isEmpty());

        assertTrue(IntRange.EMPTY.isEmpty());
        // A range whose start exceeds its end is empty, and it equals EMPTY whatever its bounds.
        assertEquals(IntRange.EMPTY, new IntRange(9, 4));
        assertEquals(-1, new IntRange(9, 4).hashCode());
    }

    @Test
    public void intProgressionIterator() {
        // Step 3 from 1 lands exactly on 7, so the last value returned is the end itself.
        assertEquals(List.of(1, 4, 7), all(new IntProgressionIterator(1, 7, 3)));
        assertEquals(List.of(5, 3, 1), all(new IntProgressionIterator(5, 1, -2)));
        // Start 3 lies past end 1 with a positive step, so the iterator yields nothing and nextInt
        // throws.
        IntProgressionIterator empty = new IntProgressionIterator(3, 1, 1);
        assertFalse(empty.hasNext());
        assertThrows(NoSuchElementException.class, empty::nextInt);
    }

    @Test
    public void rangesKt() {
        assertEquals(0, RangesKt.coerceAtLeast(-3, 0));
        assertEquals(5, RangesKt.coerceAtLeast(5, 0));
        assertEquals(4, RangesKt.coerceAtMost(9, 4));
        assertEquals(4, RangesKt.coerceAtMost(4, 4));
        assertEquals(4L, RangesKt.coerceAtMost(9L, 4L));
        // downTo keeps both ends as given and uses step -1.
        IntProgression down = RangesKt.downTo(5, 2);
        assertEquals(5, down.getFirst());
        assertEquals(2, down.getLast());
        assertEquals(-1, down.getStep());
    }
}
