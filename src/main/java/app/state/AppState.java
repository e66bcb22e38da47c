package app.state;

import android.content.Context;
import android.content.SharedPreferences;

import app.sound.ResultListener;
import app.ui.callbacks.Language;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Two stores in one class. AppState(Context) is the token store: holder keeps the signed-in "sub".
 * AppState(Context, ResultListener) is the settings store: language keeps the UI language and
 * holder the listener told about language changes.
 */
public final class AppState {
    public final SharedPreferences preferences;
    public final Object holder;
    public final AtomicReference<Language> language;

    public AppState(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("TokenPrefs", Context.MODE_PRIVATE);
        this.preferences = prefs;
        this.holder = new AtomicReference<>(prefs.getString("sub", null));
        this.language = null;
    }

    public AppState(Context context, ResultListener listener) {
        SharedPreferences prefs = context.getSharedPreferences("SettingsPrefs", Context.MODE_PRIVATE);
        this.preferences = prefs;
        this.holder = listener;
        // A stored "lang" wins; otherwise the device language if it is supported, else English.
        String stored = prefs.getString("lang", null);
        Language initial = Language.En;
        for (Language candidate : Language.values()) {
            if (stored != null ? candidate.name().equals(stored)
                    : candidate.name().equalsIgnoreCase(Locale.getDefault().getLanguage())) {
                initial = candidate;
            }
        }
        this.language = new AtomicReference<>(initial);
    }

    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public Language getLanguage() {
        return language.get();
    }
}
