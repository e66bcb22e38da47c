/*
 * Runs the app inside a single WebView activity. onCreate builds the stores, views and managers,
 * then loads a downloaded or bundled page depending on the saved tokens. It also opens a socket
 * whose handshake headers describe the device, exposes a JavaScript bridge, schedules an hourly
 * periodic push worker and may start a background web content version check. The lifecycle
 * callbacks keep the static foreground flag, the music task, the resume runnable and the push
 * service in step with the activity. onDestroy releases the sounds, closes the socket and destroys
 * the WebView.
 */
package com.caltenex;

import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RotateDrawable;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCancellable;
import androidx.activity.OnBackPressedDispatcher;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.FileProvider;

import base.ActionBarImpl;
import base.BaseActivity;

import app.ui.callbacks.BackPressedCallback;
import app.ui.callbacks.FileChooserClient;
import app.ui.callbacks.FileChooserResultHandler;
import app.ui.callbacks.JsBridge;
import app.ui.callbacks.PageLoadClient;
import app.ui.callbacks.RequestSender;
import app.ui.callbacks.SessionCache;
import app.ui.callbacks.SessionListener;
import app.ui.callbacks.UiTask;

import collect.CollectionCopy;
import collect.EmptySets;
import collect.MapCapacity;

import com.caltenex.bottomnavbar.CustomNavigationBar;
import com.caltenex.notification.InAppTopSnackbar;
import com.caltenex.notification.PersistentPushService;
import com.caltenex.notification.PushWorker;

import app.action.ActionHolder;

import compat.ColorCompat;
import compat.PathStrategy;

import inapp.InAppNotificationManager;

import locale.LocaleListener;

import app.sound.BackgroundMusicTask;
import app.sound.DeviceIdStore;
import app.sound.SoundManager;
import app.sound.ThemeManager;
import sound.VersionPrefs;

import app.state.AppState;
import state.PeriodicSpec;
import app.state.PushSettings;
import state.UiTexts;

import app.dispatch.BottomNavRunnable;
import app.dispatch.ReconnectTask;

import app.update.ResultTask;

import app.util.AppUtils;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.java_websocket.framing.CloseFrame;
import org.json.JSONObject;

import work.PeriodicRequest;
import work.PeriodicRequestBuilder;
import work.ServiceState;
import work.WorkConstraints;
import work.WorkLogger;

import workbase.RequestBuilder;

import workimpl.WorkChain;
import workimpl.WorkScheduler;

public class MainActivity extends BaseActivity {

    /**
     * Set true in onStart and false in onStop, so it tells other code without a reference to the
     * activity whether it is between those two callbacks.
     */
    public static boolean isForeground;

    // Flags
    public boolean firstLoad = true;
    public boolean suppressDisconnectBanner = true;
    /**
     * Set by applyThemeColors, so every later non-preload call returns at once; preload calls
     * ignore it.
     */
    public boolean themeApplied = false;
    public boolean clearHistoryOnLoad = false;

    /**
     * Bound to the main looper, so anything posted here runs on the UI thread whichever thread
     * posts it.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Posted in onResume and removed in onPause and onDestroy, so a pending run is dropped once
     * the activity leaves the resumed state.
     */
    public final ReconnectTask resumeRunnable = new ReconnectTask(12, this);

    // Components
    public ThemeManager themeManager;
    public DeviceIdStore deviceIdStore;
    public RequestSender socketClient;
    public File webContentDir;
    public VersionPrefs versionStore;
    public ActionHolder webContentDownloader;
    public AppState preferenceStore;
    public PushSettings pushRegistry;
    public AppState settingsStore;
    public WebView webView;
    public CustomNavigationBar navigationBar;
    public InAppTopSnackbar inAppNotification;
    public SoundManager soundManager;
    public TextView serverConnectionText;
    public TextView updateWordText;

    public ValueCallback fileUploadCallback;

    /**
     * Registered during field initialisation, before onCreate, because an ActivityResultRegistry
     * launcher must be registered before the activity reaches STARTED. Each launcher takes a fresh
     * key from the request counter, so the two keys never collide.
     */
    public final ActivityResultLauncher photoPickerLauncher = activityResultRegistry.register(
            "activity_rq#" + nextLocalRequestCode.getAndIncrement(), this,
            new ActivityResultContracts.StartActivityForResult(), new FileChooserResultHandler(this, 0));

    public final ActivityResultLauncher filePickerLauncher = activityResultRegistry.register(
            "activity_rq#" + nextLocalRequestCode.getAndIncrement(), this,
            new ActivityResultContracts.StartActivityForResult(), new FileChooserResultHandler(this, 1));

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The action bar's visibility is updated only when the app has not already marked it
        // hidden, so repeated creation does not update it again.
        if (getActionBarImpl() != null) {
            ActionBarImpl bar = getActionBarImpl();
            if (!bar.hiddenByApp) {
                bar.hiddenByApp = true;
                bar.updateVisibility(false);
            }
        }

        // 1. Store holding the auth tokens
        preferenceStore = new AppState(this);

        // 2. Initialize WebView with settings
        webView = findViewById(R.id.webView);
        // A transparent background keeps the WebView from painting its own default colour over
        // whatever lies behind it.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        
        WebSettings settings = webView.getSettings();
        // Turns on media playback without a user tap, JavaScript, DOM storage and windows opened
        // by script for every page this WebView loads.
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        webView.setWebViewClient(new PageLoadClient(this));
        webView.setWebChromeClient(new FileChooserClient(this));

        // 3. Web content debugging stays disabled
        WebView.setWebContentsDebuggingEnabled(false);

        // Must exist before the socket headers are built, because X-Device-ID is read from it.
        deviceIdStore = new DeviceIdStore(this);

        // 4. Initialize UI components
        webContentDir = new File(getFilesDir(), "web_content");
        inAppNotification = findViewById(R.id.inAppNotification);
        inAppNotification.setWebContentDir(webContentDir);

        // 5. In-app notification manager, told about language changes by the settings store
        InAppNotificationManager notificationManager = new InAppNotificationManager(
                webView,
                new SessionListener(this, 12)
        );
        // The settings store gets a listener that wraps the notification manager. The manager's
        // language is then set once from the stored value, so it starts out matching the settings.
        settingsStore = new AppState(this, new LocaleListener(notificationManager));
        InAppNotificationManager.setLanguage(settingsStore.getLanguage());

        // 6. Initialize managers and UI elements
        pushRegistry = new PushSettings(this);
        themeManager = new ThemeManager(this);
        soundManager = new SoundManager(this);

        hideFloatingControls();
        updateWordText = findViewById(R.id.updateWord);
        // Reads the label text through settingsStore, so this must stay after the settings store
        // is created.
        updateWordText.setText(UiTexts.getUpdateWord(settingsStore));

        versionStore = new VersionPrefs(this);
        // The same downloader instance is handed to the version check task at the end of onCreate.
        webContentDownloader = new ActionHolder(12, webContentDir);

        navigationBar = findViewById(R.id.bottomNavBar);
        navigationBar.setNavigationBarListener(new SessionListener(this, 11));

        serverConnectionText = findViewById(R.id.serverConnectionIssue);
        // The connection issue banner starts hidden, with its text already set in the stored
        // language.
        serverConnectionText.setVisibility(View.GONE);
        String connectingText = UiTexts.getConnectionIssueText(settingsStore);
        serverConnectionText.setText(connectingText);

        // Back navigation callback
        BackPressedCallback callback = new BackPressedCallback(this);
        // Adds the callback straight to the dispatcher's list and gives the callback a cancellable
        // bound to that dispatcher. Cancelling through it removes the callback from the list
        // again.
        OnBackPressedDispatcher dispatcher = this.onBackPressedDispatcher;
        dispatcher.onBackPressedCallbacks.add(callback);
        OnBackPressedCancellable dispatcherCancellable = new OnBackPressedCancellable(dispatcher, callback);
        callback.cancellables.add(dispatcherCancellable);

        // mkdirs runs only when the directory is missing. loadPage still works without the
        // directory, because it falls back to bundled assets when a page file is absent.
        if (!webContentDir.exists()) {
            webContentDir.mkdirs();
        }

        // Start loading the appropriate page
        AppState tokens = preferenceStore;
        // The home page loads only when both tokens are non-null; if either one is missing, the
        // auth page loads instead.
        if (tokens.getString("access_token") != null && tokens.getString("refresh_token") != null) {
            loadPage("home.html");
        } else {
            loadPage("auth_main.html");
        }

        SessionListener listener1 = new SessionListener(this, 13);
        SessionListener listener2 = new SessionListener(this, 14);
        SessionListener listener3 = new SessionListener(this, 15);
        SessionListener listener4 = new SessionListener(this, 0);
        SessionListener listener5 = new SessionListener(this, 1);
        SessionListener listener6 = new SessionListener(this, 2);
        // This is built from settingsStore, versionStore, deviceIdStore and preferenceStore,
        // so all four must exist by this point.
        ThemeManager socketConfig = new ThemeManager(
                settingsStore,
                versionStore,
                deviceIdStore,
                preferenceStore);

        // Headers describing the client, sent with the socket handshake
        HashMap<String, String> headers = new HashMap<>();
        // Sends the zone ID, such as Europe/Berlin, rather than a numeric offset.
        headers.put("X-TZ", TimeZone.getDefault().getID());
        headers.put("X-Platform", "ANDROID");
        int sdkInt = Build.VERSION.SDK_INT;
        headers.put("X-Platform-Version", String.valueOf(sdkInt));
        headers.put("X-Store-Version", String.valueOf(100));
        headers.put("X-App-Version", "1.0.0");
        // Sends the stored web content version, or 1 when none has been saved, the same default
        // that loadPage and the version check use.
        headers.put("X-Web-Version", String.valueOf(versionStore.prefs.getInt("last_web_version", 1)));
        headers.put("X-Build-Type", "release");
        headers.put("X-Lang", settingsStore.getLanguage().toString());
        headers.put("X-Device-ID", deviceIdStore.getDeviceId());
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The comparison ignores case. With manufacturer "Maker" and model "maker X1", the name is
        // built from the model alone, which avoids repeating the maker. With model "X1", it
        // becomes the capitalised manufacturer followed by " X1".
        headers.put("X-Device-Name", model.toLowerCase().startsWith(manufacturer.toLowerCase())
                ? DeviceIdStore.capitalize(model)
                : DeviceIdStore.capitalize(manufacturer) + " " + model);
        // A new random UUID goes into the request_id query parameter each time the activity is
        // created.
        URI socketUri = URI.create("wss://ws.quiz-host.example/ws?request_id=" + UUID.randomUUID());
        RequestSender socket = new RequestSender(
                socketConfig,
                socketUri,
                headers,
                listener4,
                listener1,
                listener2,
                listener5,
                listener6,
                listener3);
        // The field is assigned right after connect, and JsBridge below reads the field, so the
        // assignment must stay ahead of the bridge's construction.
        socket.connect();
        this.socketClient = socket;
        JsBridge platformBridge = new JsBridge(
                this.socketClient,
                settingsStore,
                pushRegistry,
                preferenceStore,
                new SessionListener(this, 3),
                themeManager,
                soundManager,
                new SessionListener(this, 4),
                new SessionListener(this, 5),
                new FileChooserResultHandler(this, 2),
                this,
                this,
                this,
                new SessionListener(this, 6),
                new SessionListener(this, 7),
                new SessionListener(this, 8),
                new SessionListener(this, 9));
        // Page scripts reach the bridge as the global PlatformBridge object.
        webView.addJavascriptInterface(platformBridge, "PlatformBridge");
        // Reads pushRegistry, so this must stay after the push settings are created.
        updatePushServiceState();

        // Schedule the hourly push worker
        LinkedHashSet contentUriTriggers = new LinkedHashSet<>();
        Set triggers;
        // Turns the trigger set into a fixed form. An empty set becomes the shared empty set, one
        // element a singleton, and more elements a presized copy. Below API N, no triggers are
        // used at all. The set built just above is empty, so the empty branch runs.
        if (sdkInt >= Build.VERSION_CODES.N) {
            int size = contentUriTriggers.size();
            if (size != 0) {
                if (size != 1) {
                    LinkedHashSet triggersCopy = new LinkedHashSet<>(MapCapacity.forSize(contentUriTriggers.size()));
                    triggers = triggersCopy;
                    CollectionCopy.copyInto(contentUriTriggers, triggersCopy);
                } else {
                    triggers = Collections.singleton(contentUriTriggers instanceof List
                            ? ((List) contentUriTriggers).get(0)
                            : contentUriTriggers.iterator().next());
                }
            } else {
                triggers = EmptySets.EMPTY;
            }
        } else {
            triggers = EmptySets.EMPTY;
        }
        WorkConstraints constraints = new WorkConstraints(2, false, false, true, false, -1L, -1L, triggers);
        TimeUnit timeUnit = TimeUnit.HOURS;
        RequestBuilder requestBuilder = new PeriodicRequestBuilder(PushWorker.class, 1);
        PeriodicSpec spec = (PeriodicSpec) requestBuilder.spec;
        // One hour, or 3,600,000 ms, serves both as the requested interval and as the starting
        // flex value.
        long flexMillis = timeUnit.toMillis(1L);
        String tag = PeriodicSpec.TAG;
        long minInterval = 900000L;

        // Interval and flex are clamped to the minimum periodic values
        if (flexMillis < 900000L) {
            WorkLogger.get().warning(tag, "Interval duration lesser than minimum allowed value; Changed to 900000");
        }
        long intervalMillis;
        if (flexMillis < 900000L) {
            intervalMillis = 900000L;
        } else {
            intervalMillis = flexMillis;
        }
        if (flexMillis < 900000L) {
            flexMillis = 900000L;
        }
        if (intervalMillis < 900000L) {
            WorkLogger.get().warning(tag, "Interval duration lesser than minimum allowed value; Changed to 900000");
        }
        spec.intervalDuration = intervalMillis >= 900000L ? intervalMillis : minInterval;
        if (flexMillis < 300000L) {
            WorkLogger.get().warning(tag, "Flex duration lesser than minimum allowed value; Changed to 300000");
        }
        if (flexMillis > spec.intervalDuration) {
            WorkLogger.get().warning(tag, "Flex duration greater than interval duration; Changed to " + intervalMillis);
        }
        long intervalDuration = spec.intervalDuration;
        // Flex is coerced into the range 300,000 to the interval. This throws only when the
        // interval is under 300,000, which the earlier clamp to at least 900,000 rules out.
        if (300000L > intervalDuration) {
            String message = "Cannot coerce value to an empty range: maximum " + intervalDuration
                    + " is less than minimum 300000.";
            throw new IllegalArgumentException(message);
        }
        if (flexMillis < 300000L) {
            flexMillis = 300000L;
        } else if (flexMillis > intervalDuration) {
            flexMillis = intervalDuration;
        }
        spec.flexDuration = flexMillis;
        ((PeriodicSpec) requestBuilder.spec).constraints = constraints;
        PeriodicRequest pushWorkRequest = (PeriodicRequest) requestBuilder.build();

        WorkScheduler scheduler = WorkScheduler.getInstance(this);
        // Enqueues the single built periodic request under the name hourly_pushes_sync.
        new WorkChain(scheduler, "hourly_pushes_sync", 2, Collections.singletonList(pushWorkRequest), 0).enqueue();

        // Web content version check, repeated after the check interval or when the clock went back
        SharedPreferences prefs = versionStore.prefs;
        long lastCheckMs = prefs.getLong("last_check_time_unix_ms", 1577836861001L);
        long currentMs = System.currentTimeMillis();
        // A current time earlier than the saved check time means the clock moved back, so the
        // check runs anyway. For example, saved 10,000 and now 5,000 give a negative gap that the
        // interval test alone would never pass.
        boolean suspiciousTime = currentMs < lastCheckMs;
        boolean isTimeToFetch = (currentMs - lastCheckMs) > VersionPrefs.checkIntervalMs;
        if (suspiciousTime || isTimeToFetch) {
            // The new timestamp is saved before the task starts, so the next check waits a full
            // interval whatever the task's outcome.
            prefs.edit().putLong("last_check_time_unix_ms", currentMs).apply();
            int currentDiskV = versionStore.prefs.getInt("last_web_version", 1);
            ActionHolder updater = webContentDownloader;
            SessionListener act = new SessionListener(this, 10);
            // The check runs on a new plain thread with the version currently on disk and a
            // listener for its result, which keeps its work off the UI thread.
            Thread resultThread = new Thread(new ResultTask(updater, currentDiskV, act, 0));
            resultThread.start();
        }

        // Show WebView
        webView.setVisibility(View.VISIBLE);

    }

    
    // ========== LIFECYCLE ==========
    
    @Override
    public final void onStart() {
        super.onStart();
        isForeground = true;
        // The music task is posted only when music is enabled, while onStop posts its counterpart
        // every time.
        if (soundManager != null && soundManager.musicEnabled.get()) {
            soundManager.mainHandler.post(new BackgroundMusicTask(soundManager, 0));
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Posting rather than calling directly lets onResume return before the task runs.
        mainHandler.post(resumeRunnable);

        if (webView != null) {
            // Posting to the WebView runs the task on the UI thread after the view's queued work.
            webView.post(new UiTask(this, 5));
        }
    }

    public final void applyThemeColors(boolean preload) {
        // A non-preload call runs at most once per activity, while preload calls always go
        // through.
        if (themeApplied && !preload) return;
        themeApplied = true;

        // In dark mode the colours are set at once with no animation, whatever the value of
        // preload.
        final boolean isDark = themeManager.isDarkMode;
        if (isDark) {
            getWindow().getDecorView().setBackgroundColor(ColorCompat.getColor(this, R.color.game_dark));
            setStatusBarColor(ColorCompat.getColor(this, R.color.status_bar_dark));
            navigationBar.setBackgroundColor(ColorCompat.getColor(this, R.color.bottom_nav_bar_dark));
            return;
        }
        final boolean lightApplied = ((AtomicBoolean) themeManager.isLightTheme).get();
        int bgStart, bgEnd, sbStart, sbEnd, navStart, navEnd;

        // When the light theme is applied, both preload and normal calls animate from dark to
        // light. When it is not, a preload animates from light to dark, and a normal call sets the
        // dark colours directly and returns.
        if (preload) {
            if (lightApplied) {
                // Dark → Light
                bgStart = ColorCompat.getColor(this, R.color.game_dark);
                bgEnd = ColorCompat.getColor(this, R.color.game_light);
                sbStart = ColorCompat.getColor(this, R.color.status_bar_dark);
                sbEnd = ColorCompat.getColor(this, R.color.status_bar_light);
                navStart = ColorCompat.getColor(this, R.color.bottom_nav_bar_dark);
                navEnd = ColorCompat.getColor(this, R.color.bottom_nav_bar_light);
            } else {
                // Light → Dark
                bgStart = ColorCompat.getColor(this, R.color.game_light);
                bgEnd = ColorCompat.getColor(this, R.color.game_dark);
                sbStart = ColorCompat.getColor(this, R.color.status_bar_light);
                sbEnd = ColorCompat.getColor(this, R.color.status_bar_dark);
                navStart = ColorCompat.getColor(this, R.color.bottom_nav_bar_light);
                navEnd = ColorCompat.getColor(this, R.color.bottom_nav_bar_dark);
            }
        } else {
            if (lightApplied) {
                // Dark → Light
                bgStart = ColorCompat.getColor(this, R.color.game_dark);
                bgEnd = ColorCompat.getColor(this, R.color.game_light);
                sbStart = ColorCompat.getColor(this, R.color.status_bar_dark);
                sbEnd = ColorCompat.getColor(this, R.color.status_bar_light);
                navStart = ColorCompat.getColor(this, R.color.bottom_nav_bar_dark);
                navEnd = ColorCompat.getColor(this, R.color.bottom_nav_bar_light);
            } else {
                getWindow().getDecorView().setBackgroundColor(ColorCompat.getColor(this, R.color.game_dark));
                setStatusBarColor(ColorCompat.getColor(this, R.color.status_bar_dark));
                navigationBar.setBackgroundColor(ColorCompat.getColor(this, R.color.bottom_nav_bar_dark));
                return;
            }
        }

        ObjectAnimator bgAnimator = ObjectAnimator.ofObject(getWindow().getDecorView(), "backgroundColor", new ArgbEvaluator(), bgStart, bgEnd);
        // ObjectAnimator drives this property through the activity's setStatusBarColor(int)
        // method, found by the name statusBarColor.
        ObjectAnimator sbAnimator = ObjectAnimator.ofObject(this, "statusBarColor", new ArgbEvaluator(), sbStart, sbEnd);
        ObjectAnimator navAnimator = ObjectAnimator.ofObject(navigationBar, "backgroundColor", new ArgbEvaluator(), navStart, navEnd);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(bgAnimator, sbAnimator, navAnimator);
        // A preload plays for 1 ms, which in effect snaps to the end colours, while a normal
        // switch fades over 3,000 ms.
        set.setDuration(preload ? 1L : 3000L);
        set.start();
    }

    @Override
    public final void onPause() {
        super.onPause();
        mainHandler.removeCallbacks(resumeRunnable);
    }
  
    @Override
    public final void onStop() {
        super.onStop();
        // Cleared here so it reads false as soon as the activity is no longer started.
        isForeground = false;
        if (soundManager != null) {
            // Posted every time the sound manager exists, unlike onStart, which checks the music
            // flag first.
            soundManager.mainHandler.post(new BackgroundMusicTask(soundManager, 1));
        }
    }

    @Override
    public final void onDestroy() {
        // Marks the activity as destroyed and empties the shared request cache before any
        // resources are torn down.
        ServiceState.activityDestroyed = true;
        SessionCache.requestCache.clear();
        SoundManager sounds = soundManager;
        if (sounds != null) {
            // The released flag is set and the pool field is nulled before the maps are cleared,
            // so the manager already reads as released while teardown continues.
            sounds.released.set(true);
            sounds.stopAll();
            SoundPool pool = sounds.soundPool;
            sounds.soundPool = null;
            ArrayList descriptors = new ArrayList<>();
            // The descriptors are copied out under loadLock and closed only after the lock is let
            // go, so closing them never keeps other threads waiting on the lock.
            synchronized (sounds.loadLock) {
                sounds.soundIdsByName.clear();
                sounds.loadedNames.clear();
                sounds.pendingLoads.clear();
                sounds.namesById.clear();
                sounds.volumes.clear();
                descriptors.addAll(sounds.descriptorsById.values());
                sounds.descriptorsById.clear();
            }
            for (Object descriptor : descriptors) {
                SoundManager.closeQuietly((AssetFileDescriptor) descriptor);
            }
            if (pool != null) {
                try {
                    // A failure while releasing the pool is swallowed, so the rest of the teardown
                    // still runs.
                    pool.release();
                } catch (Exception ignored) {}
            }
        }
        try {
            // The socket is closed with the normal close code only when it is open and has a
            // session. Any error is printed and teardown moves on.
            if (this.socketClient.socket.isOpen()) {
                RequestSender socket = this.socketClient;
                if (socket.session != null) {
                    socket.socket.close("", CloseFrame.NORMAL, false);
                }
            }
        } catch (Throwable e) {
            System.out.println(e);
        }
        try {
            mainHandler.removeCallbacks(resumeRunnable);
        } catch (Throwable e) {
            System.out.println(e);
        }
        // super.onDestroy runs before the WebView is destroyed. Each step after the sounds has its
        // own catch, so one failure does not skip the next.
        super.onDestroy();
        try {
            webView.destroy();
        } catch (Throwable e) {
            System.out.println(e);
        }
    }
    
    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A push payload in the new intent is handed to the WebView's queue, so it is handled on
        // the UI thread.
        JSONObject pendingPush = AppUtils.getPushPayload(intent);
        if (pendingPush != null) {
            webView.post(new BottomNavRunnable(8, this, pendingPush));
        }
        // Clearing the intent stops a later getIntent call from returning the same push payload
        // again.
        setIntent(null);
    }

    // ========== FLOATING CONTROLS ==========

    public final void hideFloatingControls() {
        // Hides all five floating containers. onCreate calls this, so no update UI shows until
        // progress is reported.
        findViewById(R.id.floatingBackgroundContainer).setVisibility(View.GONE);
        findViewById(R.id.floatingDownloadContainer).setVisibility(View.GONE);
        findViewById(R.id.floatingCloseContainer).setVisibility(View.GONE);
        findViewById(R.id.floatingVersionContainer).setVisibility(View.GONE);
        findViewById(R.id.floatingProgressContainer).setVisibility(View.GONE);
    }

    /**
     * Shows the download overlay with the progress ring and the percentage text, hides the close
     * container and makes the download button unclickable. The ring changes only when its drawable
     * is a LayerDrawable whose second layer is a RotateDrawable.
     */
    public static void showUpdateProgress(MainActivity activity, int progress) {
        Log.i("MainActivity-FpPf2m", "new progress " + progress);
        activity.findViewById(R.id.downloadButton).setClickable(false);
        activity.findViewById(R.id.floatingBackgroundContainer).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.floatingDownloadContainer).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.progressRing).setVisibility(View.VISIBLE);

        ImageView progressRing = activity.findViewById(R.id.progressRing);
        Drawable drawable = progressRing.getDrawable();
        // Drawable levels run from 0 to 10,000, so the 0 to 100 progress is multiplied by 100. At
        // 45 percent the rotate layer is set to level 4,500.
        if (drawable instanceof LayerDrawable) {
            Drawable rotateDrawable = ((LayerDrawable) drawable).getDrawable(1);
            if (rotateDrawable instanceof RotateDrawable) {
                ((RotateDrawable) rotateDrawable).setLevel(progress * 100);
            }
        }

        activity.findViewById(R.id.floatingCloseContainer).setVisibility(View.GONE);
        activity.findViewById(R.id.floatingVersionContainer).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.floatingProgressContainer).setVisibility(View.VISIBLE);
        ((TextView) activity.findViewById(R.id.updateProgressText)).setText(progress + "%");
    }

    // ========== PAGE LOADING ==========

    public final void loadPage(String page) {
        // With latestV fixed at 1, needSync is true only when the stored version is below 1, for
        // example 0; the default of 1 leaves it false.
        int storedWebV = versionStore.prefs.getInt("last_web_version", 1);
        int latestV = 1;
        boolean needSync = latestV > storedWebV;

        File file = new File(webContentDir, page);
        // The bundled asset loads when the page is missing from webContentDir or a sync is needed;
        // otherwise the downloaded copy is used.
        if (!file.exists() || needSync) {
            webView.loadUrl("file:///android_asset/" + page);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Build a content:// URI from the FileProvider root that best matches the file
                PathStrategy provider = FileProvider.getPathStrategy(this, getPackageName() + ".fileprovider");
                String canonicalPath;
                try {
                    canonicalPath = file.getCanonicalPath();
                } catch (IOException e) {
                    throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
                }
                Map.Entry bestRoot = null;
                // Picks the longest root path that prefixes the canonical path. If "/a/files" and
                // "/a/files/web_content" both match, the longer one wins.
                for (Map.Entry root : (Set<Map.Entry>) provider.roots.entrySet()) {
                    String rootPath = ((File) root.getValue()).getPath();
                    if (canonicalPath.startsWith(rootPath)
                            && (bestRoot == null || rootPath.length() > ((File) bestRoot.getValue()).getPath().length())) {
                        bestRoot = root;
                    }
                }
                // A file outside every configured root, or a canonical path that cannot be
                // resolved, ends in IllegalArgumentException rather than a fallback load.
                if (bestRoot == null) {
                    throw new IllegalArgumentException("Failed to find configured root that contains " + canonicalPath);
                }
                String rootPath = ((File) bestRoot.getValue()).getPath();
                // Strips the root and its separator. Root "/a/files" with file
                // "/a/files/web_content/home.html" leaves "web_content/home.html", and a root
                // already ending in "/" needs no extra character skipped.
                String relativePath = rootPath.endsWith("/") ? canonicalPath.substring(rootPath.length())
                        : canonicalPath.substring(rootPath.length() + 1);
                String encodedPath = Uri.encode((String) bestRoot.getKey()) + "/" + Uri.encode(relativePath, "/");
                Uri uri = new Uri.Builder().scheme("content").authority(provider.authority).encodedPath(encodedPath).build();
                webView.loadUrl(uri.toString());
            } else {
                webView.loadUrl("file://" + file.getAbsolutePath());
            }
        }
    }

    // ========== PUSH SERVICE ==========

    public final void updatePushServiceState() {
        // A running push service is always stopped first. When push is enabled, a task is posted
        // on the main looper 100 ms later.
        boolean pushEnabled = pushRegistry.enabled.get();
        if (ServiceState.isPushServiceRunning(this)) {
            stopService(new Intent(this, PersistentPushService.class));
        }
        if (pushEnabled) {
            new Handler(Looper.getMainLooper()).postDelayed(new UiTask(this, 7), 100L);
        }
    }

    /**
     * Kept public with this name and a single int parameter, because the status bar animator in
     * applyThemeColors finds it by the property name statusBarColor.
     */
    public void setStatusBarColor(int color) {
        getWindow().setStatusBarColor(color);
    }
}
