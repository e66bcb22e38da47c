/*
 * Robolectric tests that drive MainActivity through the JsBridge registered on its WebView as
 * PlatformBridge and check the visible controls. They cover the top snackbar (buttons, priority
 * queue, auto-dismiss, images), the bottom navigation bar, light and dark colours, sound effects
 * through a shadowed SoundPool, and background music decoded by shadowed media classes. They also
 * cover the battery optimisation and browser intents. Each test calls start, which builds and sets
 * up the activity, fetches the bridge and runs the main looper. Bridge calls post their work to
 * the main thread, so tests idle the looper before asserting.
 */
package com.caltenex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaFormat;
import android.media.SoundPool;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.widget.TextView;

import app.notification.support.ImageApplyTask;
import app.notification.support.SnackbarData;
import app.sound.LoadCompleteListener;
import app.sound.SoundManager;
import app.ui.callbacks.JsBridge;

import com.caltenex.bottomnavbar.CustomNavigationBar;
import com.caltenex.notification.InAppTopSnackbar;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileDescriptor;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The class-level Config puts the Pool shadow on SoundPool for every test here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ControlsTest.Pool.class)
public class ControlsTest {
    /**
     * Image bytes, decoded once from Base64, that the tests serve over HTTP, write into the web
     * content directory and decode into a bitmap.
     */
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
    ActivityController<MainActivity> ctl;
    MainActivity a;
    JsBridge b;

    /** SoundPool whose loads succeed and whose plays are recorded, as the native pool is absent. */
    @Implements(SoundPool.class)
    public static class Pool extends ShadowSoundPool {
        /**
         * Static so a test can read it without reaching the shadow instance; it keeps the left
         * volume of each play and must be cleared before use, since it outlives each test.
         */
        static final List<Float> plays = new ArrayList<>();
        /**
         * Per-pool counter, so successive loads get the ids 1, 2 and so on.
         */
        int ids;

        @Implementation
        protected int _load(FileDescriptor fd, long offset, long length, int priority) {
            return ++ids;
        }

        @Implementation
        protected int _play(int id, float left, float right, int priority, int loop, float rate, int piid) {
            plays.add(left);
            return id;
        }
    }

    /**
     * setup runs create, start and resume before the bridge is read from the WebView shadow.
     */
    void start() {
        ctl = Robolectric.buildActivity(MainActivity.class).setup();
        a = ctl.get();
        b = (JsBridge) shadowOf(a.webView).getJavascriptInterface("PlatformBridge");
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    String js() {
        return shadowOf(a.webView).getLastEvaluatedJavascript();
    }

    String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Builds the snackbar JSON by plain concatenation: semantic and text are not escaped, and
     * extra must begin with a comma or be empty.
     */
    void snack(String semantic, String text, String extra) {
        b.showInAppTopSnackbar("{\"semantic\":\"" + semantic + "\",\"text\":\"" + text + "\"" + extra + "}");
        idle();
    }

    @Test
    public void snackbarButtonDismissesThenCallsPageAndTapOnlyDismisses() {
        start();
        InAppTopSnackbar s = a.inAppNotification;
        // An error snackbar with a button whose action is open_shop.
        snack("error", "Hi", ",\"button_text\":\"Open\",\"button_action\":\"open_shop\"");
        assertEquals(View.VISIBLE, s.getVisibility());
        assertEquals("Hi", text(s, R.id.snackbarText));
        assertEquals("Open", text(s, R.id.snackbarButton));
        // The click hides the snackbar at once, but the page callback is only evaluated after the
        // looper runs.
        s.findViewById(R.id.snackbarButton).performClick();
        assertEquals(View.GONE, s.getVisibility());
        idle();
        assertEquals("if (typeof onPlatformNotificationButtonClicked === 'function') { "
                + "onPlatformNotificationButtonClicked(\"open_shop\"); }", js());

        // Without button_text the button stays hidden.
        snack("info", "Plain", "");
        assertEquals(View.GONE, s.findViewById(R.id.snackbarButton).getVisibility());
        // Tapping the body dismisses it without calling the page, so the last script is still the
        // open_shop one.
        s.performClick();
        idle();
        assertEquals(View.GONE, s.getVisibility());
        assertTrue(js().contains("open_shop"));
    }

    @Test
    public void waitingSnackbarsShowHighestPriorityFirstThenInOrder() {
        start();
        InAppTopSnackbar s = a.inAppNotification;
        // The first snackbar shows at once because nothing is visible; the next three wait in the
        // queue.
        for (String[] n : new String[][]{{"success", "first"}, {"info", "i1"}, {"info", "i2"}, {"error", "e"}}) {
            snack(n[0], n[1], "");
        }
        // The waiting error comes before both infos, and the two infos keep their arrival order.
        for (String expected : new String[]{"first", "e", "i1", "i2"}) {
            assertEquals(expected, text(s, R.id.snackbarText));
            s.dismiss();
            idle();
        }
        assertEquals(View.GONE, s.getVisibility());
        // Once the queue is empty, no current notification remains.
        assertNull(s.currentNotification);
    }

    @Test
    public void snackbarGoesAfterAutoDismissMillisAndBadJsonIsOnlyLogged() {
        start();
        InAppTopSnackbar s = a.inAppNotification;
        snack("warning", "w", "");
        // Ten milliseconds before autoDismissMillis the snackbar is still visible; the last ten
        // milliseconds hide it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(s.autoDismissMillis - 10));
        assertEquals(View.VISIBLE, s.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertEquals(View.GONE, s.getVisibility());
        // Malformed JSON throws nothing to the caller and leaves the snackbar hidden.
        b.showInAppTopSnackbar("{not json");
        idle();
        assertEquals(View.GONE, s.getVisibility());
    }

    /**
     * Image loading happens off the main thread, so this polls with real sleeps, running the main
     * looper each round, until a drawable appears or the view hides, for up to ten seconds. It
     * dismisses afterwards so the next call starts with an empty snackbar.
     */
    boolean imageShown(InAppTopSnackbar s, String field, String source) throws Exception {
        snack("info", "img", ",\"" + field + "\":\"" + source + "\"");
        long deadline = System.currentTimeMillis() + 10000;
        while (s.imageView.getDrawable() == null && s.imageView.getVisibility() == View.VISIBLE
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            idle();
        }
        boolean shown = s.imageView.getVisibility() == View.VISIBLE && s.imageView.getDrawable() != null;
        s.dismiss();
        idle();
        return shown;
    }

    @Test
    public void snackbarImageFromUrlWebContentOrAssetElseHidden() throws Exception {
        // Port 0 lets the system pick a free port on loopback; only /i.png is served, so /none.png
        // gets an error response.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/i.png", x -> {
            x.sendResponseHeaders(200, PNG.length);
            x.getResponseBody().write(PNG);
            x.close();
        });
        server.start();
        start();
        InAppTopSnackbar s = a.inAppNotification;
        // Written only after start, because webContentDir is read from the activity.
        Files.write(new File(a.webContentDir, "pic.png").toPath(), PNG);
        try {
            assertTrue(imageShown(s, "image", "http://127.0.0.1:" + server.getAddress().getPort() + "/i.png"));
            assertFalse(imageShown(s, "image", "http://127.0.0.1:" + server.getAddress().getPort() + "/none.png"));
            // webview_image names are looked up in the downloaded web content directory or in the
            // assets; a name found in neither hides the image view.
            assertTrue(imageShown(s, "webview_image", "pic.png"));
            assertTrue(imageShown(s, "webview_image", "home.html"));
            assertFalse(imageShown(s, "webview_image", "missing.png"));
        } finally {
            server.stop(0);
        }
        snack("info", "old", "");
        // requestCounter is captured for the old snackbar; dismissing it and showing a new one
        // moves the counter on.
        int old = s.requestCounter;
        s.dismiss();
        snack("info", "new", "");
        // An image task carrying the old counter must not touch the newer snackbar, so the view
        // stays empty and hidden.
        new ImageApplyTask(s, old, android.graphics.BitmapFactory.decodeByteArray(PNG, 0, PNG.length), 1).run();
        assertNull(s.imageView.getDrawable());
        assertEquals(View.GONE, s.imageView.getVisibility());
    }

    @Test
    public void navigationBarMarksTabHidesForOtherPagesAndLoadsTabs() {
        start();
        CustomNavigationBar bar = a.navigationBar;
        // Only the tab whose tag equals the page name is selected.
        b.setBottomNavBar("profile");
        idle();
        assertEquals(View.VISIBLE, bar.getVisibility());
        for (TextView tab : bar.tabs) {
            assertEquals(tab.getTag().equals("profile"), tab.isSelected());
        }
        // The sign-in page hides the bar.
        b.setBottomNavBar("auth_main");
        idle();
        assertEquals(View.GONE, bar.getVisibility());
        // The hidden bar's tabs still respond to clicks; index 1 loads the search asset page.
        bar.tabs[1].performClick();
        assertEquals("file:///android_asset/search.html", shadowOf(a.webView).getLastLoadedUrl());
    }

    int color(int id) {
        return a.getColor(id);
    }

    /**
     * Compares the window background, the status bar and the navigation bar against three colour
     * resources, with bg as the failure message.
     */
    void assertTheme(String bg, int g, int sb, int nav) {
        assertEquals(bg, color(g), ((ColorDrawable) a.getWindow().getDecorView().getBackground()).getColor());
        assertEquals(bg, color(sb), a.getWindow().getStatusBarColor());
        assertEquals(bg, color(nav), ((ColorDrawable) a.navigationBar.getBackground()).getColor());
    }

    @Test
    public void lightModeIsStoredAndAnimatesThemeColours() {
        start();
        b.changeLightMode(true);
        // One second of looper time lets the colour animation finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The choice is saved in ThemePrefs under is_light.
        assertTrue(a.getSharedPreferences("ThemePrefs", 0).getBoolean("is_light", false));
        assertTrue(b.getIsLight());
        assertFalse(b.getIsSystemDark());
        assertTheme("light", R.color.game_light, R.color.status_bar_light, R.color.bottom_nav_bar_light);
        b.changeLightMode(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(b.getIsLight());
        assertTheme("dark", R.color.game_dark, R.color.status_bar_dark, R.color.bottom_nav_bar_dark);
    }

    @Test
    @Config(qualifiers = "night")
    public void darkSystemSetsDarkColoursAtOnce() {
        start();
        b.changeLightMode(true);
        idle();
        assertTrue(b.getIsSystemDark());
        assertTheme("dark", R.color.game_dark, R.color.status_bar_dark, R.color.bottom_nav_bar_dark);
    }

    @Test
    public void playSoundLoadsThenPlaysAtScaledVolumeAndFlagsAreStored() {
        // Cleared before start because the list is static and shared across tests.
        Pool.plays.clear();
        start();
        SoundManager m = a.soundManager;
        // The path prefix and query are dropped, so the sound is known as click.wav.
        b.playSound("sound/click.wav?v=1", 1.5);
        b.playSound("music.mp3", 1);
        // Nothing plays before the load completes, so the first request waits.
        assertTrue(Pool.plays.isEmpty());
        assertEquals(java.util.Set.of("click.wav"), m.volumes.keySet());
        // Calling the listener by hand with status 0 stands for a finished load of click.wav,
        // which lets the waiting play run.
        new LoadCompleteListener(m).onLoadComplete(m.soundPool, (Integer) m.soundIdsByName.get("click.wav"), 0);
        b.playSound("click.wav", 0.5);
        // The queued 1.5 request is recorded as 0.9, then the 0.5 request plays at once as 0.45.
        assertEquals(List.of(0.9f, 0.45f), Pool.plays);
        b.changeWithSounds(true);
        assertTrue(b.getWithSounds());
        assertTrue(a.getSharedPreferences("SoundPrefs", 0).getBoolean("with_sounds", false));
    }

    /**
     * Music runs on a background thread, so this polls bgmRunning with real sleeps for up to ten
     * seconds.
     */
    void await(SoundManager m, boolean running) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (m.bgmRunning.get() != running && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(running, m.bgmRunning.get());
    }

    @Test
    public void musicDecodesAndLoopsBgmFollowingLifecycle() throws Exception {
        byte[] pcm = new byte[4000];
        // Every file descriptor maps to the data source bgm, which is where the extractor shadow
        // finds the track.
        DataSource.setFileDescriptorTransform((fd, offset) -> "bgm");
        MediaFormat format = MediaFormat.createAudioFormat("audio/flac", 8000, 1);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource("bgm"), format, pcm);
        // The decoder copies each input buffer to the output unchanged, so the decoded PCM is as
        // long as the input.
        ShadowMediaCodec.addDecoder("audio/flac", new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> out.put(in)));
        AtomicInteger written = new AtomicInteger();
        // Counts the bytes written to any AudioTrack, so looping can be seen.
        ShadowAudioTrack.addAudioDataListener((track, data, f) -> written.addAndGet(data.length));
        start();
        SoundManager m = a.soundManager;
        b.changeWithMusic(true);
        await(m, true);
        assertTrue(a.getSharedPreferences("SoundPrefs", 0).getBoolean("with_music", false));
        assertEquals(4000, m.bgmPcm.length);
        // Waits up to about ten seconds for three times the PCM length, which is more than one
        // pass of the track.
        for (int i = 0; i < 2000 && written.get() < 3 * pcm.length; i++) Thread.sleep(5);
        assertTrue(written.get() >= 3 * pcm.length);
        b.changeWithMusic(false);
        await(m, false);
        // Switching music off stops playback and drops the track.
        assertNull(m.bgmTrack);
        b.changeWithMusic(true);
        await(m, true);
        // Stopping the activity stops music, starting it again resumes, and destroying it releases
        // the pool and the track.
        ctl.pause().stop();
        await(m, false);
        ctl.start();
        await(m, true);
        ctl.pause().stop().destroy();
        assertTrue(m.released.get());
        assertNull(m.soundPool);
        assertNull(m.bgmTrack);
        assertFalse(m.bgmRunning.get());
    }

    @Test
    public void batteryStateReachesPageAndSettingsOpenOnlyWhenNotExempt() {
        start();
        PowerManager pm = a.getSystemService(PowerManager.class);
        b.checkBatteryPermissions();
        idle();
        // Without the exemption the page is told false.
        assertEquals("updateBatteryOptimizationIgnored(false);", js());
        b.openBatterySettings();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS", intent.getAction());
        assertEquals("package:com.caltenex", intent.getDataString());
        // Once the app is exempt, the page is told true and openBatterySettings starts nothing.
        shadowOf(pm).setIgnoringBatteryOptimizations("com.caltenex", true);
        b.checkBatteryPermissions();
        idle();
        assertEquals("updateBatteryOptimizationIgnored(true);", js());
        b.openBatterySettings();
        assertNull(shadowOf(a).getNextStartedActivity());
        shadowOf(pm).setIgnoringBatteryOptimizations("com.caltenex", false);
        // With activity checking on, Robolectric makes startActivity fail for intents nothing
        // resolves, which leads to the toast.
        shadowOf((Application) a.getApplicationContext()).checkActivities(true);
        b.openBatterySettings();
        idle();
        assertTrue(ShadowToast.showedToast("Could not open the battery settings"));
    }

    @Test
    public void openInBrowserStartsViewIntentElseShowsToast() {
        start();
        // Starts a VIEW intent carrying the link as its data.
        b.openInBrowser("https://example.org/news");
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.org/news", intent.getDataString());
        // The same failing startActivity makes the link open fail, so a toast is shown.
        shadowOf((Application) a.getApplicationContext()).checkActivities(true);
        b.openInBrowser("https://example.org/news");
        idle();
        assertTrue(ShadowToast.showedToast("Could not open the link"));
    }
}
