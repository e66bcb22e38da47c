/*
 * Connects the page in a WebView to native app features through methods marked
 * @JavascriptInterface. Getters return fixed endpoints, the current language, cached strings or
 * in-memory settings. Setters write each setting to SharedPreferences first and then to its
 * in-memory atomic holder, so reads and restarts agree. Page requests are wrapped in a JSON-RPC
 * 2.0 envelope with a fresh id, a timestamp and the current language before they are sent over a
 * socket client. WebView calls these methods off the UI thread, so any work that touches views is
 * posted to the main looper, a view, or runOnUiThread.
 */
package app.ui.callbacks;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;
import android.webkit.JavascriptInterface;

import app.notification.support.BatteryOptimizer;
import app.powerup.PowerupType;
import app.scheduling.DispatchTask;
import app.sound.BackgroundMusicTask;
import app.sound.CallbackTask;
import app.sound.ResultListener;
import app.sound.SoundManager;
import app.sound.ThemeManager;
import app.state.AppState;
import app.state.PushSettings;
import app.dispatch.BottomNavRunnable;

import com.caltenex.MainActivity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every collaborator is a final field set once in the constructor; most SessionListener fields are
 * used here only to reach their activity, and each callback goes through its own helper.
 */
public final class JsBridge {
    public final SessionListener snackbarHelper;
    public final SessionListener pushActivityHelper;
    public final ThemeManager themeSettings;
    public final SessionListener batterySettingsHelper;
    public final SessionListener browserHelper;
    public final FileChooserResultHandler activityHolder;
    public final SessionListener languageRefresher;
    /**
     * The feedback, powerup and stars activities are used directly: powerup and stars requests go
     * through the activity's own socketClient and settingsStore rather than through client and
     * appState.
     */
    public final MainActivity feedbackActivity;
    public final SoundManager soundManager;
    /**
     * sessionState is read only for its holder in getSub, while appState supplies the language and
     * its preferences.
     */
    public final AppState sessionState;
    public final AppState appState;
    public final MainActivity powerupActivity;
    public final RequestSender client;
    public final SessionListener bottomNavHelper;
    public final PushSettings pushSettings;
    public final SessionListener batteryPermissionHelper;
    public final MainActivity starsActivity;

    public JsBridge(
            RequestSender client,
            AppState appState,
            PushSettings pushSettings,
            AppState sessionState,
            SessionListener bottomNavHelper,
            ThemeManager themeSettings,
            SoundManager soundManager,
            SessionListener languageRefresher,
            SessionListener browserHelper,
            FileChooserResultHandler activityHolder,
            MainActivity starsActivity,
            MainActivity powerupActivity,
            MainActivity feedbackActivity,
            SessionListener pushActivityHelper,
            SessionListener batterySettingsHelper,
            SessionListener batteryPermissionHelper,
            SessionListener snackbarHelper) {
        this.client = client;
        this.sessionState = sessionState;
        this.themeSettings = themeSettings;
        this.pushSettings = pushSettings;
        this.soundManager = soundManager;
        this.appState = appState;
        this.activityHolder = activityHolder;
        this.snackbarHelper = snackbarHelper;
        this.pushActivityHelper = pushActivityHelper;
        this.languageRefresher = languageRefresher;
        this.batterySettingsHelper = batterySettingsHelper;
        this.batteryPermissionHelper = batteryPermissionHelper;
        this.bottomNavHelper = bottomNavHelper;
        this.browserHelper = browserHelper;
        this.starsActivity = starsActivity;
        this.feedbackActivity = feedbackActivity;
        this.powerupActivity = powerupActivity;
    }

    @JavascriptInterface
    public String getAppVersion() {
        return "1.0.0";
    }

    @JavascriptInterface
    public String getAvatarsUrl() {
        return "https://trivia-app.example/nginx/avatars";
    }

    @JavascriptInterface
    public String getElosHistogramUrl() {
        return "https://trivia-app.example/nginx/elos_histogram";
    }

    @JavascriptInterface
    public String getElosUrl() {
        return "https://trivia-app.example/nginx/elos";
    }

    @JavascriptInterface
    public String getLang() {
        // name() gives the enum constant's name, which is the same form postMessage stores under
        // "lang" and parses back with Language.valueOf.
        return this.appState.getLanguage().name();
    }

    @JavascriptInterface
    public String getNewsUrl() {
        return "https://trivia-app.example/nginx/news";
    }

    @JavascriptInterface
    public String getQuestionImagesUrl() {
        return "https://trivia-app.example/nginx/question_images";
    }

    @JavascriptInterface
    public String getQuestionMemesUrl() {
        return "https://trivia-app.example/nginx/question_memes";
    }

    @JavascriptInterface
    public String getSavedResponse(String key) {
        // Returns the string that saveResponse last stored under the same key; the cast is needed
        // because the cache is read as Object.
        return (String) SessionCache.responseCache.get(key);
    }

    @JavascriptInterface
    public String getSub() {
        // Reads the current value of the session holder each time, so the page sees any change
        // made elsewhere between calls.
        return (String) ((AtomicReference) this.sessionState.holder).get();
    }

    /**
     * Expects a JSON object with a string "method"; an "UpdateLanguage" call is applied locally
     * first and is still sent on to the server like any other request.
     */
    @JavascriptInterface
    public void postMessage(String message) {
        try {
            JSONObject json = new JSONObject(message);
            String method = json.getString("method");
            if ("UpdateLanguage".equals(method)) {
                String langString = json.getJSONObject("params").getString("lang");
                Language language = Language.valueOf(langString);
                // The language is saved to preferences before it is set in memory, then the
                // listener is told and the UI text is refreshed, so every step sees the same new
                // value.
                this.appState.preferences.edit().putString("lang", language.name()).apply();
                this.appState.language.set(language);
                ((ResultListener) this.appState.holder).onResult(language);
                new Handler(Looper.getMainLooper()).post(new LocalizedTextTask(10, languageRefresher));
            }
            // put replaces any jsonrpc, id, request_time or lang the page supplied; lang is read
            // after the update above, so an UpdateLanguage request already carries the new
            // language.
            json.put("jsonrpc", "2.0");
            json.put("id", UUID.randomUUID().toString());
            json.put("request_time", System.currentTimeMillis());
            json.put("lang", this.appState.getLanguage().toString());
            String jsonString = json.toString();
            // optBoolean gives false when "no_cache" is absent, so requests are cached by default;
            // the key is the method name, so a later request with the same method replaces the
            // earlier entry.
            boolean noCache = json.optBoolean("no_cache");
            if (!noCache) {
                SessionCache.requestCache.put(method, jsonString);
            }
            this.client.send(jsonString);
        } catch (JSONException e) {
            // Bad JSON or a missing "method" ends up here: the error is logged and nothing is sent
            // or cached.
            Log.e("o-JcCFWM", "" + e.getMessage());
        }
    }

    @JavascriptInterface
    public void saveResponse(String key, String value) {
        SessionCache.responseCache.put(key, value);
    }

    @JavascriptInterface
    public void showInAppTopSnackbar(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            // Each missing text field falls back to a default, so the snackbar task always gets
            // non-null strings.
            String semantic = json.optString("semantic", "neutral");
            String text = json.optString("text", "");
            // isNull is true for both a missing key and a JSON null, and both become "", so
            // getString is only called when a value is present.
            String image = json.isNull("image") ? "" : json.getString("image");
            String webviewImage = json.isNull("webview_image") ? "" : json.getString("webview_image");
            String btnText = json.optString("button_text", "");
            String btnAction = json.optString("button_action", "");
            new Handler(Looper.getMainLooper()).post(
                new SnackbarTask(this.snackbarHelper,
                    semantic, btnAction, text, image, webviewImage, btnText));
        } catch (JSONException e) {
            Log.e("o-nFtShw", "" + e.getMessage());
        }
    }

    @JavascriptInterface
    public void setBottomNavBar(String current) {
        // Posted to the main looper because the bottom bar is a view and this call arrives off the
        // UI thread.
        new Handler(Looper.getMainLooper()).post(new BottomNavRunnable(10, bottomNavHelper, current));
    }

    @JavascriptInterface
    public boolean getIsSystemDark() {
        // isDarkMode is a plain field, unlike the light-theme flag, which is an AtomicBoolean.
        return this.themeSettings.isDarkMode;
    }

    @JavascriptInterface
    public boolean getIsLight() {
        return ((AtomicBoolean) this.themeSettings.isLightTheme).get();
    }

    @JavascriptInterface
    public void changeLightMode(final boolean isLight) {
        ((SharedPreferences) this.themeSettings.prefs).edit().putBoolean("is_light", isLight).apply();
        ((AtomicBoolean) this.themeSettings.isLightTheme).set(isLight);
        // UiTask runs on the UI thread only after the preference and the flag are both set, so it
        // sees the new theme.
        MainActivity activity = this.activityHolder.activity;
        activity.runOnUiThread(new UiTask(activity, 0));
    }

    @JavascriptInterface
    public boolean getIsPushNotificationsEnabled() {
        return this.pushSettings.enabled.get();
    }

    @JavascriptInterface
    public void changePushNotificationsEnabled(final boolean enabled) {
        this.pushSettings.preferences.edit().putBoolean("enabled", enabled).apply();
        this.pushSettings.enabled.set(enabled);
        MainActivity activity = this.pushActivityHelper.activity;
        // Called after the flag is set so the activity reads the new value when it updates the
        // push service.
        activity.updatePushServiceState();
    }

    @JavascriptInterface
    public boolean getWithSounds() {
        return this.soundManager.sfxEnabled.get();
    }

    @JavascriptInterface
    public void changeWithSounds(boolean withSounds) {
        // Only the preference and the in-memory flag change; no task is posted for sound effects.
        this.soundManager.prefs.edit().putBoolean("with_sounds", withSounds).apply();
        this.soundManager.sfxEnabled.set(withSounds);
    }

    @JavascriptInterface
    public boolean getWithMusic() {
        return this.soundManager.musicEnabled.get();
    }

    @JavascriptInterface
    public void changeWithMusic(boolean withMusic) {
        SoundManager manager = this.soundManager;
        SharedPreferences preferences = manager.prefs;
        // The music start or stop is posted to the manager's own handler rather than run on the
        // bridge thread.
        Handler handler = manager.mainHandler;
        preferences.edit().putBoolean("with_music", withMusic).apply();
        manager.musicEnabled.set(withMusic);
        // Mode 0 starts the background music, mode 1 stops it.
        if (withMusic) {
            handler.post(new BackgroundMusicTask(manager, 0));
            return;
        }
        handler.post(new BackgroundMusicTask(manager, 1));
    }

    @JavascriptInterface
    public void openBatterySettings() {
        SessionListener helper = this.batterySettingsHelper;
        try {
            // Lazily creates the shared optimizer instance.
            if (BatteryOptimizer.instance == null) {
                // The second null check inside the lock stops two threads that both passed the
                // first check from creating two instances.
                synchronized (BatteryOptimizer.class) {
                    if (BatteryOptimizer.instance == null) {
                        BatteryOptimizer.instance = new BatteryOptimizer();
                    }
                }
            }
            MainActivity activity = helper.activity;
            // Nothing opens if the app is already exempt or the device is below API 23, the first
            // level with these battery settings screens.
            if (!BatteryOptimizer.isIgnoringBatteryOptimizations(activity) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    // The package URI is attached so the settings screen can target this app.
                    Intent intent = new Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS");
                    intent.setData(Uri.parse("package:" + helper.activity.getPackageName()));
                    helper.activity.startActivity(intent);
                } catch (Exception e) {
                    Log.e("MainActivity-Cu2FOd", String.valueOf(e));
                    // Falls back to asking for the exemption directly.
                    Intent intent = new Intent("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS");
                    intent.setData(Uri.parse("package:" + helper.activity.getPackageName()));
                    helper.activity.startActivity(intent);
                }
            }
        } catch (Exception e) {
            // Any failure in either attempt lands here; the user then gets a localized message on
            // the main thread instead of a settings screen.
            Log.e("MainActivity-6oTV7F", String.valueOf(e));
            new Handler(Looper.getMainLooper()).post(new LocalizedTextTask(12, helper));
        }
    }

    @JavascriptInterface
    public void checkBatteryPermissions() {
        SessionListener helper = this.batteryPermissionHelper;
        MainActivity activity = helper.activity;
        // If the WebView is not created yet, no result is reported back to the page.
        if (activity.webView != null) {
            // Below API 23 there is no battery optimization to ignore, so the check reports true.
            boolean ignoring = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    ? ((PowerManager) activity.getSystemService("power")).isIgnoringBatteryOptimizations(activity.getPackageName())
                    : true;
            // The result is posted through the WebView so the callback to the page runs on the UI
            // thread.
            activity.webView.post(new CallbackTask(helper, ignoring, 1));
        }
    }

    @JavascriptInterface
    public void openInBrowser(String link) {
        SessionListener helper = this.browserHelper;
        try {
            // A link that no app can handle throws when the activity starts, which leads to the
            // localized message below.
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(link));
            helper.activity.startActivity(intent);
        } catch (Exception e) {
            Log.e("MainActivity-FYF1YO", String.valueOf(e.getMessage()));
            new Handler(Looper.getMainLooper()).post(new LocalizedTextTask(11, helper));
        }
    }

    @JavascriptInterface
    public void playSound(String soundName, double volume) {
        SoundManager manager = this.soundManager;
        // A null name means the sound is not recognized, and the call does nothing.
        String resolvedName = SoundManager.toWavFileName(soundName);
        if (resolvedName != null) {
            SoundPool soundPool = manager.soundPool;
            if (soundPool != null) {
                // Volume is limited to the range 0 to 1, then scaled by 0.9: 1.4 becomes 1.0 and
                // then 0.9, and -0.2 becomes 0.0.
                float clampedVolume = (float) Math.max(0.0, Math.min(1.0, volume));
                Integer soundId = (Integer) manager.soundIdsByName.get(resolvedName);
                // Plays only when the sound has an id and has finished loading, with priority 1,
                // no loop and normal rate, on both channels at the same volume.
                if (soundId != null && manager.loadedNames.contains(resolvedName)) {
                    float scaledVolume = clampedVolume * 0.9F;
                    try {
                        soundPool.play(soundId, scaledVolume, scaledVolume, 1, 0, 1.0F);
                    } catch (Exception e) {
                        Log.e("SoundManager", "SoundPool.play failed", e);
                    }
                    return;
                }
                // Not loaded yet: remember the volume and load the sound.
                manager.volumes.put(resolvedName, clampedVolume);
                // This call does not play the sound; the clamped volume, without the 0.9 scale, is
                // stored under the name before loading starts.
                manager.loadSound(resolvedName);
            }
        }
    }

    @JavascriptInterface
    public void sendFeedback(final String type, final String comment, final String email) {
        // Runs on a new thread so the bridge call returns at once while the feedback is sent.
        new Thread(new DispatchTask(feedbackActivity, email, type, comment, 1)).start();
    }

    @JavascriptInterface
    public void powerupClicked(String powerupStr) {
        // The string must match a PowerupType constant name exactly.
        PowerupType powerup = PowerupType.valueOf(powerupStr);
        MainActivity activity = this.powerupActivity;
        try {
            // Builds the same JSON-RPC envelope as postMessage, but sends it straight through the
            // activity's socket client and never caches it.
            JSONObject json = new JSONObject();
            json.put("jsonrpc", "2.0");
            json.put("method", "AddPowerup");
            json.put("id", UUID.randomUUID().toString());
            json.put("request_time", System.currentTimeMillis());
            json.put("lang", activity.settingsStore.getLanguage().toString());
            JSONObject params = new JSONObject();
            // The request always reports is_succeeded as false.
            params.put("is_succeeded", false);
            params.put("powerup", powerup);
            json.put("params", params);
            activity.socketClient.send(json.toString());
        } catch (Exception e) {
            Log.e("MainActivity-967xOP", String.valueOf(e.getMessage()));
        }
    }

    @JavascriptInterface
    public void starsClicked() {
        // Same request shape as powerupClicked, with no powerup in params and the method AddStars.
        MainActivity activity = this.starsActivity;
        try {
            JSONObject json = new JSONObject();
            json.put("jsonrpc", "2.0");
            json.put("method", "AddStars");
            json.put("id", UUID.randomUUID().toString());
            json.put("request_time", System.currentTimeMillis());
            json.put("lang", activity.settingsStore.getLanguage().toString());
            JSONObject params = new JSONObject();
            params.put("is_succeeded", false);
            json.put("params", params);
            activity.socketClient.send(json.toString());
        } catch (Exception e) {
            Log.e("MainActivity-X0Ug45", String.valueOf(e.getMessage()));
        }
    }
}
