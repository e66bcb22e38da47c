/*
 * Downloads a zip over HTTP into memory while posting rising percentages to the UI thread as
 * FeedbackResultTask steps, then extracts every entry under the downloader holder's folder. On
 * success it stores the archive's number in the activity's version preferences, then posts 100 and
 * a ReloadTask with 0; any exception instead logs and posts a ReloadTask with 1. The connection is
 * disconnected on both paths. The callback holder's target must be a RetryClickListener, because
 * its activity supplies both the UI thread and the version store.
 */
package app.work;

import android.util.Log;

import com.caltenex.MainActivity;

import app.action.ActionHolder;
import app.ui.callbacks.FeedbackResultTask;
import app.ui.callbacks.ReloadTask;
import app.ui.callbacks.RetryClickListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Kind 3 (the only kind): downloads a published web content archive such as "!57.zip", reports
 * the percentage to the callback holder's RetryClickListener on the main thread, unpacks it into
 * the downloader holder's folder and stores its version. The controls are hidden afterwards,
 * whether or not it worked.
 */
public final class SendTask implements Runnable {
    public final ActionHolder downloader;
    public final ActionHolder callback;
    public final String name;
    public final int kind;

    public SendTask(ActionHolder downloader, ActionHolder callback, String name, int kind) {
        this.downloader = downloader;
        this.callback = callback;
        this.name = name;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // Read before the try so the catch block can still post the failure result; a target of
        // another type throws here, before anything is posted.
        MainActivity activity = ((RetryClickListener) callback.target).activity;
        // The "!" flag is not part of the file name on the server.
        String fileName = this.name.replace("!", "");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL("https://updates.example/pub/" + fileName).openConnection();
            // Both waits are capped at 5 seconds; a timeout throws and ends in the failure branch.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            int responseCode = connection.getResponseCode();
            // Any status other than 200 becomes an exception, so it takes the same failure path as
            // a network error.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new IOException("Download failed with code " + responseCode);
            }
            // An unknown length (-1) reports 0 until the download is complete.
            long total = connection.getContentLengthLong();
            ByteArrayOutputStream archive = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // reported holds the last percentage posted, and a task is posted only when the value
            // rises, so at most 99 progress tasks follow the initial 0 however many reads occur.
            int reported = 0;
            activity.runOnUiThread(new FeedbackResultTask(0, 1, callback));
            try (InputStream in = connection.getInputStream()) {
                for (int n; (n = in.read(buffer)) != -1; ) {
                    archive.write(buffer, 0, n);
                    // Capped at 99 so that 100 is sent only after extraction and the version
                    // write; for example 4,000 of 8,000 bytes gives 4000*100/8000 = 50, and the
                    // 100L keeps the product in long arithmetic.
                    int percent = total > 0 ? (int) Math.min(99, archive.size() * 100L / total) : 0;
                    if (percent > reported) {
                        reported = percent;
                        activity.runOnUiThread(new FeedbackResultTask(percent, 1, callback));
                    }
                }
            }
            File folder = (File) this.downloader.target;
            // The trailing separator makes the prefix check match only paths inside the folder,
            // not a sibling folder whose name merely starts with this one's.
            String folderPath = folder.getCanonicalPath() + File.separator;
            try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(archive.toByteArray()))) {
                for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                    File file = new File(folder, entry.getName());
                    // Canonical paths resolve ".." segments, so an entry such as "../x" falls
                    // outside folderPath and aborts the whole extraction with an IOException.
                    if (!file.getCanonicalPath().startsWith(folderPath)) {
                        throw new IOException("Entry outside the folder: " + entry.getName());
                    }
                    if (entry.isDirectory()) {
                        file.mkdirs();
                        continue;
                    }
                    // Parents are created here as well because a file entry may come before any
                    // entry for its directory; the download buffer is reused for copying.
                    file.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(file)) {
                        for (int n; (n = zip.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                        }
                    }
                }
            }
            // "57.zip" is stored as version 57, which loadPage and the next check compare against.
            int version = Integer.parseInt(fileName.replace(".zip", ""));
            // apply() writes to disk asynchronously, but the in-memory preferences already hold
            // the value when the reload posted next runs.
            activity.versionStore.prefs.edit().putInt("last_web_version", version).apply();
            activity.runOnUiThread(new FeedbackResultTask(100, 1, callback));
            activity.runOnUiThread(new ReloadTask(callback, 0));
        } catch (Exception e) {
            Log.e("SendTask", "Web content download failed", e);
            // Any exception leads here, including a name that parseInt rejects; the progress shown
            // so far stays as it is, and ReloadTask kind 1 is posted instead of kind 0.
            activity.runOnUiThread(new ReloadTask(callback, 1));
        } finally {
            if (connection != null) {
                // Reached after either outcome; connection stays null only if building or opening
                // the URL threw.
                connection.disconnect();
            }
        }
    }
}
