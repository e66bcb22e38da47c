/*
 * Holds theme state set by one of two constructors. The activity constructor reads the system
 * night mode into isDarkMode and wraps the saved is_light flag from ThemePrefs, false by default,
 * in an AtomicBoolean. The other constructor stores the given AppState objects in the Object-typed
 * fields and sets isDarkMode to false.
 */
package app.sound;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import com.caltenex.MainActivity;

import app.state.AppState;
import sound.VersionPrefs;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * App's Colour-Theme Manager.
 */
public final class ThemeManager {
    /**
     * Declared as Object because the two constructors store different types here, so readers must
     * cast according to which constructor was used.
     */
    public final Object isLightTheme;
    public final Object prefs;
    public boolean isDarkMode;

    public ThemeManager(MainActivity activity) {
        int ui = activity.getResources().getConfiguration().uiMode;
        isDarkMode = (ui & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;

        // SharedPreferences for saving user settings
        prefs = activity.getSharedPreferences("ThemePrefs", Context.MODE_PRIVATE);

        // Check saved settings
        boolean lightTheme = ((SharedPreferences) prefs).getBoolean("is_light", false);
        isLightTheme = new AtomicBoolean(lightTheme);
    }

    public ThemeManager(AppState settingsStore, VersionPrefs versionPrefs, DeviceIdStore deviceIdStore, AppState tokenStore) {
        isDarkMode = false;
        isLightTheme = settingsStore;
        prefs = tokenStore;
    }
}
