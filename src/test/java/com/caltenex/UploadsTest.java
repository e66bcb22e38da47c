package com.caltenex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.LayerDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.webkit.WebChromeClient;
import android.widget.ImageView;
import android.widget.TextView;

import app.scheduling.DispatchTask;
import app.ui.callbacks.JsBridge;
import app.ui.callbacks.SessionListener;
import app.update.DiffTracker;
import app.update.ResultTask;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import servers.GameServer;
import servers.StandIns;
import servers.WebServer;

@RunWith(RobolectricTestRunner.class)
public class UploadsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;

    /** The picked files: their size column (-1: none) and type. */
    public static class Picked extends ContentProvider {
        /**
         * Static so a test can set it before the chooser query reaches the provider instance.
         */
        static long size;
        static String type;
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.SIZE});
            if (size >= 0) cursor.addRow(new Object[]{size});
            return cursor;
        }
        public String getType(Uri u) { return type; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @After
    public void tearDown() {
        // Takes the activity through the rest of its lifecycle so it does not carry over into the
        // next test.
        if (controller != null) controller.pause().stop().destroy();
        WebServer.status = 0;
        WebServer.updatesEntry = "1.zip";
    }

    @Before
    public void setUp() {
        StandIns.startAll();
        Robolectric.buildContentProvider(Picked.class).create("picked");
        // The uploads send this access token, which the server sees as "Bearer tok".
        prefs("TokenPrefs").edit().putString("access_token", "tok").putString("refresh_token", "r").commit();
    }

    private android.content.SharedPreferences prefs(String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private MainActivity start() {
        return (controller = Robolectric.buildActivity(MainActivity.class).setup()).get();
    }

    private static void until(BooleanSupplier condition) throws InterruptedException {
        // Same polling as in the push tests but with a 15 s limit: each pass idles the main
        // looper, then sleeps 20 ms.
        for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String toastAfter(Runnable job) throws InterruptedException {
        // Resetting first keeps a toast from an earlier step from being read as this job's result.
        ShadowToast.reset();
        // The job runs on its own thread while the main looper is idled, so work it posts back can
        // show the toast.
        new Thread(job).start();
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static boolean shown(Activity a, int id) {
        // isShown is true only when the view and every ancestor are visible.
        return a.findViewById(id).isShown();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens the page's file chooser and answers it; what the page got, or "none" if nothing. */
    private static Object pick(MainActivity a, String page, Uri uri, int result, String title) {
        // The page is loaded first because the chooser title depends on the page. got starts as
        // "none", which tells "callback never called" apart from "called with null".
        a.webView.loadUrl("file:///android_asset/" + page);
        Object[] got = {"none"};
        shadowOf(a.webView).getWebChromeClient().onShowFileChooser(a.webView, v -> got[0] = v, null);
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(title, started.intent.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        // Answers the chooser with the given result code and uri, which sends the outcome to the
        // page's callback.
        shadowOf(a).receiveResult(started.intent, result, new Intent().setData(uri));
        return got[0];
    }

    @Test
    public void feedbackIsPostedAsMultipartWithToken() throws Exception {
        MainActivity a = start();
        JsBridge bridge = (JsBridge) shadowOf(a.webView).getJavascriptInterface("PlatformBridge");
        String shot = Base64.encodeToString(new byte[]{7, 8, 9}, Base64.NO_WRAP);
        assertEquals("Feedback sent successfully!", toastAfter(() -> bridge.sendFeedback("bug", "It froze", shot)));
        WebServer.Request sent = WebServer.last("/pub/feedback");
        assertEquals("Bearer tok", sent.header("Authorization"));
        // ISO-8859-1 maps each byte to one char, so the raw screenshot bytes 7, 8 and 9 appear as
        // \7\b\t in the body.
        String body = new String(sent.body(), "ISO-8859-1");
        assertTrue(body, body.contains("name=\"topic\"\r\n\r\nbug\r\n"));
        assertTrue(body, body.contains("name=\"message\"\r\n\r\nIt froze\r\n"));
        assertTrue(body, body.contains("filename=\"screenshot.png\"\r\nContent-Type: image/png\r\n\r\n\7\b\t\r\n"));

        // An empty screenshot leaves the attachment part out of the body.
        toastAfter(() -> bridge.sendFeedback("bug", "again", ""));
        assertFalse(new String(WebServer.last("/pub/feedback").body()).contains("attachment"));
    }

    @Test
    public void uploadStatusesGiveTheirToasts() throws Exception {
        MainActivity a = start();
        // The last argument chooses the kind of upload: 1 gives feedback toasts and 2 gives avatar
        // toasts.
        Runnable feedback = new DispatchTask(a, null, "t", "m", 1);
        WebServer.status = 500;
        // A 500 response puts the code in the toast, with different wording for feedback and
        // avatar.
        assertEquals("Feedback failed (code: 500)", toastAfter(feedback));
        assertEquals("Failed to upload avatar. Error: 500", toastAfter(new DispatchTask(a, "tok", "image/png", new byte[1], 2)));
        WebServer.status = 0;
        // With status 0 a one-byte avatar gets the "Try another picture" toast.
        assertEquals("Error. Try another picture.", toastAfter(new DispatchTask(a, "tok", "image/png", new byte[1], 2)));
        // Status -1 makes both kinds report failures with the prefixes checked below.
        WebServer.status = -1;
        assertTrue(toastAfter(feedback).startsWith("Feedback failed: "));
        assertTrue(toastAfter(new DispatchTask(a, "tok", "image/png", new byte[1], 2)).startsWith("Upload failed: "));
    }

    @Test
    public void feedbackAttachmentMustHaveKnownSizeBelow3MiB() {
        MainActivity a = start();
        Uri uri = Uri.parse("content://picked/f.png");
        // Only sizes from 1 to 3145727 pass. Zero, exactly 3 MiB (3 × 1024 × 1024 = 3145728) and
        // -1, which means no size row, all give null.
        for (long size : new long[]{1, 3145727, 0, 3145728, -1}) {
            Picked.size = size;
            Object got = pick(a, "feedback.html", uri, Activity.RESULT_OK, "Choose Attachment");
            assertArrayEquals("size " + size, size > 0 && size < 3145728 ? new Uri[]{uri} : null, (Uri[]) got);
        }
        Object[] first = {"none"};
        WebChromeClient chooser = shadowOf(a.webView).getWebChromeClient();
        chooser.onShowFileChooser(a.webView, v -> first[0] = v, null);
        // Opening the chooser again while one is pending answers the first callback with null.
        chooser.onShowFileChooser(a.webView, v -> { }, null);
        assertNull(first[0]);
    }

    @Test
    public void avatarIsTurnedUprightSizedDownAndPostedRaw() throws Exception {
        // Language De makes the chooser title and the success toast German.
        prefs("SettingsPrefs").edit().putString("lang", "De").commit();
        MainActivity a = start();
        // Waits for the socket so the profile refresh after the upload can be sent.
        until(() -> a.socketClient.socket.isOpen());
        File photo = new File(context.getCacheDir(), "p.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(3000, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(photo.getPath());
        // EXIF orientation 6 marks the image as needing a 90° clockwise turn, so the upright image
        // is 1000×3000.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        byte[] jpeg = Files.readAllBytes(photo.toPath());
        Uri uri = Uri.parse("content://picked/p");
        shadowOf(context.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(jpeg));
        Picked.type = "image/jpeg";

        assertArrayEquals(new Uri[]{uri}, (Uri[]) pick(a, "profile.html", uri, Activity.RESULT_OK, "Avatar auswählen"));
        until(() -> ShadowToast.showedToast("Avatar erfolgreich aktualisiert!"));
        WebServer.Request sent = WebServer.last("/pub/avatar");
        assertEquals("image/jpeg", sent.header("Content-Type"));
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(sent.body()));
        assertEquals(250, image.getWidth());
        // 1000×3000 scaled down to 250×750 keeps the 1:3 ratio at a quarter of the size.
        assertEquals(750, image.getHeight());
        // After the upload, the profile info is requested again with the chosen language.
        until(() -> GameServer.received.stream().anyMatch(m -> m.contains("GetProfileTabInfo") && m.contains("\"De\"")));

        Picked.type = "image/png";
        ShadowToast.reset();
        pick(a, "profile.html", uri, Activity.RESULT_OK, "Avatar auswählen");
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("image/png", WebServer.last("/pub/avatar").header("Content-Type"));
        // The body starts with the PNG signature, so the image is encoded to match the reported
        // type even though the source file is a JPEG.
        assertEquals("\u0089PNG", new String(WebServer.last("/pub/avatar").body(), 0, 4, "ISO-8859-1"));
        // A cancelled chooser hands null to the page.
        assertNull(pick(a, "profile.html", uri, Activity.RESULT_CANCELED, "Avatar auswählen"));
    }

    @Test
    public void flaggedUpdateDownloadsUnzipsAndLoadsThroughFileProvider() throws Exception {
        // A leading "!" flags the update (see updateEntryRules); the version offered is 7.
        WebServer.updatesEntry = "!7.zip";
        MainActivity a = start();
        // A flagged update shows its version and no close button, so it cannot be dismissed.
        until(() -> shown(a, R.id.downloadButton));
        assertEquals("7", text(a, R.id.updateVersionText));
        assertFalse(shown(a, R.id.closeButton));

        a.findViewById(R.id.downloadButton).performClick();
        // Progress starts at 0% as soon as the download is requested.
        assertEquals("0%", text(a, R.id.updateProgressText));
        until(() -> !shown(a, R.id.floatingBackgroundContainer));
        assertEquals("100%", text(a, R.id.updateProgressText));
        ImageView ring = a.findViewById(R.id.progressRing);
        // When finished, the second layer of the ring is at level 10000, the maximum drawable
        // level, and version 7 is stored.
        assertEquals(10000, ((LayerDrawable) ring.getDrawable()).getDrawable(1).getLevel());
        assertEquals(7, prefs("VersionPrefs").getInt("last_web_version", 1));

        a.loadPage("home.html");
        String url = shadowOf(a.webView).getLastLoadedUrl();
        // After an update, pages load from web_content through the FileProvider and no longer from
        // the bundled assets.
        assertEquals("content://com.caltenex.fileprovider/web_content/home.html", url);
        try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(url))) {
            assertTrue(new String(in.readAllBytes()).contains("web-update-marker"));
        }
    }

    @Test
    public void updateEntryRules() throws Exception {
        // The flag sets previous to TRUE and the number is parsed into changes. dirty is true only
        // when that number is above the current version, so an equal version or a null entry is
        // not dirty.
        DiffTracker flagged = new DiffTracker(56, "!57.zip");
        assertEquals(Boolean.TRUE, flagged.previous);
        assertEquals(57, flagged.changes);
        assertTrue(flagged.dirty);
        assertEquals(Boolean.FALSE, new DiffTracker(56, "57.zip").previous);
        assertFalse(new DiffTracker(57, "57.zip").dirty);
        assertFalse(new DiffTracker(57, null).dirty);

        prefs("VersionPrefs").edit().putLong("last_check_time_unix_ms", System.currentTimeMillis()).commit();
        WebServer.updatesEntry = "7.zip";
        MainActivity a = start();
        // A task given version 7 against the entry "7.zip" shows no prompt.
        new ResultTask(a.webContentDownloader, 7, new SessionListener(a, 10), 0).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shown(a, R.id.floatingBackgroundContainer));

        // Version 6 against entry 7 shows an unflagged prompt, which has a close button that
        // dismisses it.
        new ResultTask(a.webContentDownloader, 6, new SessionListener(a, 10), 0).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(a, R.id.closeButton));
        a.findViewById(R.id.closeButton).performClick();
        assertFalse(shown(a, R.id.floatingBackgroundContainer) || shown(a, R.id.downloadButton));

        new ResultTask(a.webContentDownloader, 6, new SessionListener(a, 10), 0).run();
        shadowOf(Looper.getMainLooper()).idle();
        // With a 404 response, the download ends with the container hidden and the stored version
        // left at its default of 1.
        WebServer.status = 404;
        a.findViewById(R.id.downloadButton).performClick();
        until(() -> !shown(a, R.id.floatingBackgroundContainer));
        assertEquals(1, prefs("VersionPrefs").getInt("last_web_version", 1));
    }
}
