/*
 * Exercises ObjectHashTable with int-array elements whose single int is both key and hash, in a
 * 16-slot table where multiples of 16 all share bucket 0. fill drives growth from 16 to 32 through
 * insert when mode is 0, or through putValue otherwise. The tests then check lookups, replacement,
 * first, shrinking on demand and on removal, and clear. They read the table fields size,
 * collisions, threshold and the table array directly after each step.
 */
package app.util;

import static org.junit.Assert.*;

import hashing.HashConfig;
import java.util.NoSuchElementException;
import java.util.function.Function;
import java.util.function.ToIntFunction;
import org.junit.Test;

public class ObjectHashTableTest {
    /**
     * KEY boxes the element's int as its lookup key; HASH returns the same int as its hash.
     */
    static final Function<Object, Object> KEY = e -> ((int[]) e)[0];
    static final ToIntFunction<Object> HASH = e -> ((int[]) e)[0];

    // Six elements of one bucket of 16 make five nodes; the fifth passes threshold 4: 16 -> 32.
    static int[][] fill(ObjectHashTable t) {
        // Keys 0, 16, 32, 48, 64 and 80 all have the same low four bits, so each lands in bucket 0
        // while the table has 16 slots.
        var e = new int[6][];
        for (int i = 0; i < 6; i++) {
            e[i] = new int[] {i * 16};
            if (t.mode == 0) t.insert(e[i]); else assertNull(t.putValue(e[i], true));
            assertEquals(i < 5 ? 16 : 32, t.table.length);
        }
        // After doubling to 32 slots, keys 0, 32 and 64 sit in bucket 0 and 16, 48 and 80 in
        // bucket 16, so each bucket has two collisions, four in all, and the threshold has doubled
        // from 4 to 8.
        assertEquals(4, t.collisions);
        assertEquals(8, t.threshold);
        return e;
    }

    @Test
    public void objectTableInsertsFindsReplacesAndGrows() {
        var t = new ObjectHashTable(new HashConfig(16, KEY));
        var e = fill(t);
        for (var x : e) assertSame(x, t.get(x[0]));
        // Key 96 maps to an occupied bucket but is absent, so the chain walk ends with null.
        assertNull(t.get(96));
        var dup = new int[] {32};
        // Inserting a new array under the existing key 32 replaces the stored element, so size
        // stays at 6.
        t.insert(dup);
        assertSame(dup, t.get(32));
        assertEquals(6, t.size);
        assertSame(e[0], t.first());
        // Back at 16 slots, all six elements share bucket 0 again, giving five collisions.
        t.shrink();
        assertEquals(16, t.table.length);
        assertEquals(5, t.collisions);
        // Values are compared rather than identity, because key 32 now holds the replacement
        // array.
        for (var x : e) assertEquals(x[0], ((int[]) t.get(x[0]))[0]);
    }

    @Test
    public void intTablePutsRemovesAndShrinksBack() {
        var t = new ObjectHashTable(new HashConfig(16, HASH), (byte) 0);
        var e = fill(t);
        assertSame(e[0], t.first());
        var dup = new int[] {32};
        // With false, putValue returns the existing element for key 32 and keeps it, which is why
        // the call with true still returns e[2]; that call replaces it, so the next call returns
        // dup.
        assertSame(e[2], t.putValue(dup, false));
        assertSame(e[2], t.putValue(dup, true));
        assertSame(dup, t.putValue(new int[] {32}, false));
        assertNull(t.removeByHash(96));
        // Removing key 80 leaves five elements, and the table drops back to 16 slots, where all
        // five share one bucket: four collisions.
        assertEquals(80, ((int[]) t.removeByHash(80))[0]);
        assertEquals(16, t.table.length);
        assertEquals(4, t.collisions);
        // Draining the rest never takes the table below its 16-slot start.
        for (int k : new int[] {32, 0, 48, 64, 16}) assertEquals(k, ((int[]) t.removeByHash(k))[0]);
        assertEquals(16, t.table.length);
        assertEquals(0, t.size + t.collisions);
        // first on an empty table throws instead of returning null.
        assertThrows(NoSuchElementException.class, t::first);
    }

    @Test
    public void clearRestoresTheRoundedTable() {
        // Asking for 10 slots gives a 16-slot table, which clear restores after fill had grown it
        // to 32 with threshold 8.
        var t = new ObjectHashTable(new HashConfig(10, KEY));
        fill(t);
        t.clear();
        assertEquals(16, t.table.length);
        assertEquals(4, t.threshold);
        assertEquals(0, t.size + t.collisions);
        assertThrows(NoSuchElementException.class, t::first);
        // After clear, a second fill must go through the same growth steps that fill asserts.
        var e = fill(t);
        for (var x : e) assertSame(x, t.get(x[0]));
    }
}
