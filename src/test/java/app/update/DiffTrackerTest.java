/*
 * Checks DiffTracker's array mode over three long slots: computeChanges returns null while nothing
 * is dirty, and otherwise a per-slot int array.
 */
package app.update;

import static org.junit.Assert.*;

import org.junit.Test;

public class DiffTrackerTest {
    @Test
    public void arrayModeReportsEachChangeOnce() {
        var d = new DiffTracker(3);
        assertNull(d.computeChanges());
        var v = (long[]) d.values;
        v[0] = 5;
        v[1] = 3;
        d.dirty = true;
        assertArrayEquals(new int[] {1, 1, 0}, d.computeChanges());
        assertNull(d.computeChanges());
        v[0] = 0;
        v[1] = 4;
        d.dirty = true;
        var c = d.computeChanges();
        assertArrayEquals(new int[] {2, 0, 0}, c);
        // Editing the returned array does not change the next result, which is all zeros because
        // the values were not touched.
        c[1] = 9;
        d.dirty = true;
        assertArrayEquals(new int[] {0, 0, 0}, d.computeChanges());
    }
}
