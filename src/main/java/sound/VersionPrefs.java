package sound;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the downloaded web content version and the time of the last version check.
 */
public final class VersionPrefs {
    /** The version check runs again once this much time has passed: 6 hours. */
    public static final long checkIntervalMs = 6L * 60 * 60 * 1000;

    public final SharedPreferences prefs;

    public VersionPrefs(Context context) {
        this.prefs = context.getSharedPreferences("VersionPrefs", Context.MODE_PRIVATE);
    }
}
