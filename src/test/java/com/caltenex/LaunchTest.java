/*
 * Tests what MainActivity does at launch. It checks which page loads depending on stored tokens
 * and downloaded content, the state of the floating containers and texts in the stored language,
 * and back handling between WebView history and an exit dialog. It also checks DeviceIdStore,
 * which keeps the Android ID encrypted in preferences, falls back to a fixed generated id for
 * rejected values, and sends it with the socket handshake. Preferences are written with commit, so
 * they are on disk before the activity reads them.
 */
package com.caltenex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import app.sound.DeviceIdStore;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void skipVersionCheck() {
        // Stores the current time as the last version check time before each launch.
        context.getSharedPreferences("VersionPrefs", Context.MODE_PRIVATE).edit()
                .putLong("last_check_time_unix_ms", System.currentTimeMillis()).commit();
    }

    private MainActivity launch() {
        // setup runs the activity to resumed; idling then runs work the activity posted at start.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private String loadedUrl(MainActivity activity) {
        return shadowOf(activity.webView).getLastLoadedUrl();
    }

    private void storeTokens(String access, String refresh) {
        // Only non-null tokens are written, so values from an earlier call stay in place.
        SharedPreferences.Editor editor = context.getSharedPreferences("TokenPrefs", Context.MODE_PRIVATE).edit();
        if (access != null) editor.putString("access_token", access);
        if (refresh != null) editor.putString("refresh_token", refresh);
        editor.commit();
    }

    @Test
    public void launchShowsSignInPageWithShellReady() {
        // With the stored language De, the fixed texts come out in German.
        context.getSharedPreferences("SettingsPrefs", Context.MODE_PRIVATE).edit().putString("lang", "De").commit();
        MainActivity activity = launch();

        assertEquals("file:///android_asset/auth_main.html", loadedUrl(activity));
        assertFalse(activity.getActionBar().isShowing());
        // All five floating containers start hidden.
        for (int id : new int[]{R.id.floatingBackgroundContainer, R.id.floatingDownloadContainer,
                R.id.floatingCloseContainer, R.id.floatingVersionContainer, R.id.floatingProgressContainer}) {
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }
        assertEquals("Aktualisierung", activity.updateWordText.getText().toString());
        assertEquals("Keine Verbindung zum Server", activity.serverConnectionText.getText().toString());
        assertEquals(View.VISIBLE, activity.webView.getVisibility());
    }

    @Test
    public void homePageNeedsBothTokens() {
        // Only the access token is stored, so the sign-in page loads.
        storeTokens("a1", null);
        assertEquals("file:///android_asset/auth_main.html", loadedUrl(launch()));
        // Adding the refresh token keeps a1 from before, so both exist and home loads.
        storeTokens(null, "r1");
        assertEquals("file:///android_asset/home.html", loadedUrl(launch()));
    }

    @Test
    public void downloadedPageLoadsThroughFileProvider() throws Exception {
        storeTokens("a1", "r1");
        File page = new File(context.getFilesDir(), "web_content/home.html");
        page.getParentFile().mkdirs();
        byte[] bytes = "<html>downloaded home</html>".getBytes();
        Files.write(page.toPath(), bytes);
        // A stored web version together with a file under files/web_content makes the launch use
        // the downloaded page.
        context.getSharedPreferences("VersionPrefs", Context.MODE_PRIVATE).edit().putInt("last_web_version", 2).commit();

        String url = loadedUrl(launch());

        assertEquals("content://com.caltenex.fileprovider/web_content/home.html", url);
        // Reading the content URI back returns the written bytes, so the file provider maps
        // web_content to that directory.
        try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(url))) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }

    @Test
    public void backGoesBackInWebViewElseAsksToExit() {
        MainActivity activity = launch();
        // Two history entries let the first back press stay inside the WebView.
        shadowOf(activity.webView).pushEntryToHistory("file:///android_asset/auth_main.html");
        shadowOf(activity.webView).pushEntryToHistory("file:///android_asset/search.html");
        activity.onBackPressed();
        assertEquals("file:///android_asset/auth_main.html", activity.webView.getUrl());
        assertNull(ShadowDialog.getLatestDialog());

        // At the start of the history, back opens an exit dialog instead of finishing.
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        // Only the positive button finishes the activity, after the looper runs.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deviceIdIsStableEncryptedAndSentWithTheHandshake() {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "1234567890abcdef");
        DeviceIdStore store = new DeviceIdStore(context);
        String id = store.getDeviceId();

        // A valid Android ID is used as it is.
        assertEquals("1234567890abcdef", id);
        assertEquals(id, new DeviceIdStore(context).getDeviceId());
        String stored = context.getSharedPreferences("DevicePrefs", Context.MODE_PRIVATE).getString("device_id", null);
        // The stored form has the enc_ prefix and does not contain the ID in clear.
        assertTrue(stored.startsWith("enc_"));
        assertFalse(stored.contains(id));

        MainActivity activity = launch();
        // The id reaches the socket client as the X-Device-ID header.
        assertEquals(id, activity.socketClient.headers.get("X-Device-ID"));
    }

    @Test
    public void invalidAndroidIdsGiveOneStableFallback() {
        // Each of these IDs is rejected and replaced by fallback_ followed by 16 hex digits.
        for (String invalid : new String[]{"9774d56d682e549c", "FFFFFFFFFFFFFFFF", "12345"}) {
            context.getSharedPreferences("DevicePrefs", Context.MODE_PRIVATE).edit().remove("device_id").commit();
            Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, invalid);
            String id = new DeviceIdStore(context).getDeviceId();
            assertTrue(id, id.matches("fallback_[0-9a-f]{16}"));
            assertNotEquals(invalid, id);
        }
        // With the stored value removed and the same ID still set, a new store derives the same
        // fallback again.
        context.getSharedPreferences("DevicePrefs", Context.MODE_PRIVATE).edit().remove("device_id").commit();
        String first = new DeviceIdStore(context).getDeviceId();
        context.getSharedPreferences("DevicePrefs", Context.MODE_PRIVATE).edit().remove("device_id").commit();
        assertEquals(first, new DeviceIdStore(context).getDeviceId());
    }
}
