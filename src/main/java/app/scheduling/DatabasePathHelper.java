package app.scheduling;

import work.Logger;

public abstract class DatabasePathHelper {
    public static final String TAG;
    // Suffixes of the SQLite side files kept next to a database file
    public static final String[] SUFFIXES;

    static {
        // The tag carries the shared logger prefix, the same way Schedulers.TAG does.
        TAG = Logger.tagWithPrefix("WrkDbPathHelper");
        SUFFIXES = new String[]{"-journal", "-shm", "-wal"};
    }
}
