/*
 * Loads an image off the UI thread and hands the result to ImageApplyTask through the snackbar's
 * handler, with the same token as its sequence. With mode 0 the source is fetched as a URL over
 * HTTP and decoded. Any other mode reads the source as a relative path, first from webContentDir
 * and then from the app's assets. Any exception leaves the bitmap null, and a task is still posted
 * so the image view gets hidden.
 */
package app.notification.support;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.caltenex.notification.InAppTopSnackbar;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class ImageLoadTask implements Runnable {
    public final int mode;
    public final InAppTopSnackbar snackbar;
    public final String source;
    public final int token;

    public ImageLoadTask(InAppTopSnackbar snackbar, String source, int token, int mode) {
        this.mode = mode;
        this.snackbar = snackbar;
        this.source = source;
        this.token = token;
    }

    @Override
    public final void run() {
        HttpURLConnection connection;
        Bitmap bmp = null;
        switch (this.mode) {
            case 0:
                connection = null;
                try {
                    connection = (HttpURLConnection) new URL(source).openConnection();
                    // Each limit is 10000 ms, so a slow host can stall connect for up to 10 s and
                    // each read for up to 10 s more.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    InputStream input2 = connection.getInputStream();
                    try {
                        bmp = BitmapFactory.decodeStream(input2);
                    } catch (Throwable th) {
                        // Closes the stream before rethrowing, keeping any close error as a
                        // suppressed one. An Exception then ends in the outer catch with bmp still
                        // null, and the finally block still disconnects.
                        handleEx(th, input2);
                        throw th;
                    }
                    if (input2 != null) {
                        input2.close();
                    }
                } catch (Exception ignored) {
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                // Posted whether or not decoding worked, so the UI side always settles the image
                // view.
                snackbar.handler.post(new ImageApplyTask(snackbar, token, bmp, 1));
                return;
            default:
                InputStream input = null;
                try {
                    // A downloaded file takes precedence over the bundled asset
                    File file = null;
                    if (snackbar.webContentDir != null) {
                        file = new File(snackbar.webContentDir, source);
                    }
                    // The bundled asset is used when webContentDir is unset or the path there is
                    // not a regular file. A missing asset throws, and that is caught below.
                    input = (file == null || !file.isFile()) ? snackbar.getContext().getAssets().open(source) : new FileInputStream(file);
                    bmp = BitmapFactory.decodeStream(input);
                } catch (Exception ignored) {
                } finally {
                    if (input != null) {
                        try {
                            // A failure to close is ignored, because the bitmap is already decoded
                            // or already null.
                            input.close();
                        } catch (Exception ignored) {
                        }
                    }
                }
                snackbar.handler.post(new ImageApplyTask(snackbar, token, bmp, 0));
                return;
        }
    }

    /**
     * Close helper for the failure path only. It does nothing on a null stream and never replaces
     * the original error.
     */
    private void handleEx(Throwable primary, InputStream stream) {
        if (stream == null) {
            return;
        }

        try {
            stream.close();
        } catch (Throwable closeError) {
            primary.addSuppressed(closeError);
        }
    }
}
