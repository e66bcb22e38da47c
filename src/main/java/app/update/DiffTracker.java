/*
 * Tracks state in one of two shapes chosen by the constructor. One is a parsed version entry
 * compared with the running version; the other is per-slot arrays whose activity changes
 * computeChanges reports.
 */
package app.update;

import java.io.Serializable;

public final class DiffTracker {
    public final Serializable changes;
    public boolean dirty;
    public final Serializable previous;
    public final Serializable values;

    // Parses a published version entry: the '!' flag and the version number without ".zip"
    public DiffTracker(int appVersion, String response) {
        this.values = response;
        this.previous = (Serializable) (response == null ? null : Boolean.valueOf(response.contains("!")));
        // Example: response "105!.zip" with appVersion 100 gives previous true, changes 105 and
        // dirty true. A non-numeric remainder throws NumberFormatException, and a null response
        // leaves all three null and dirty false.
        this.changes = (Serializable) (response == null ? null : Integer.valueOf(Integer.parseInt(response.replace("!", "").replace(".zip", ""))));
        Integer version = (Integer) this.changes;
        this.dirty = version != null && version.intValue() > appVersion;
    }

    /**
     * All three arrays share one length, which computeChanges relies on. dirty starts false, so
     * something must set it before computeChanges returns an array.
     */
    public DiffTracker(int size) {
        this.values = new long[size];
        this.previous = new boolean[size];
        this.changes = new int[size];
    }

    // Per slot: 1 = became active, 2 = became inactive, 0 = unchanged
    public synchronized int[] computeChanges() {
        if (!this.dirty) {
            return null;
        }
        int index = 0;
        // Example: values {5, 0} with previous {false, false} yields {1, 0} and updates previous
        // to {true, false}.
        for (long value : (long[]) this.values) {
            int changeType = 1;
            boolean active = value > 0;
            boolean[] previousStates = (boolean[]) this.previous;
            if (active != previousStates[index]) {
                int[] changeTypes = (int[]) this.changes;
                if (!active) {
                    changeType = 2;
                }
                changeTypes[index] = changeType;
            } else {
                ((int[]) this.changes)[index] = 0;
            }
            previousStates[index] = active;
            index++;
        }
        this.dirty = false;
        // Returns a copy so the caller cannot alter the array reused by the next call.
        return ((int[]) this.changes).clone();
    }
}
