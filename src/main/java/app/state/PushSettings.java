package app.state;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The push notification setting, on until the user turns it off.
 */
public final class PushSettings {
    public final SharedPreferences preferences;
    public final AtomicBoolean enabled;

    public PushSettings(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("PushPrefs", Context.MODE_PRIVATE);
        this.preferences = prefs;
        this.enabled = new AtomicBoolean(prefs.getBoolean("enabled", true));
    }
}
