package app.notification.support;

import android.graphics.Bitmap;
import android.view.View;

import com.caltenex.notification.InAppTopSnackbar;

/**
 * Applies a loaded bitmap on the handler's thread. Both modes behave the same.
 */
public final class ImageApplyTask implements Runnable {
    public final int mode;
    public final InAppTopSnackbar snackbar;
    public final int sequence;
    public final Bitmap bitmap;

    public ImageApplyTask(InAppTopSnackbar snackbar2, int sequence, Bitmap bitmap, int mode) {
        this.mode = mode;
        this.snackbar = snackbar2;
        this.sequence = sequence;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        int i = this.mode;
        InAppTopSnackbar snackbar2 = this.snackbar;
        switch (i) {
            case 0:
                // Results are dropped if requestCounter differs from the value at load time, or if
                // no notification is showing. This keeps a slow load from overwriting a newer
                // image.
                if (this.sequence == snackbar2.requestCounter && snackbar2.currentNotification != null) {
                    if (this.bitmap != null) {
                        snackbar2.imageView.setImageBitmap(this.bitmap);
                        return;
                    } else {
                        // A null bitmap means the load failed, so the image view is hidden.
                        snackbar2.imageView.setVisibility(View.GONE);
                        return;
                    }
                }
                return;
            default:
                if (this.sequence == snackbar2.requestCounter && snackbar2.currentNotification != null) {
                    if (this.bitmap != null) {
                        snackbar2.imageView.setImageBitmap(this.bitmap);
                    } else {
                        snackbar2.imageView.setVisibility(View.GONE);
                    }
                    return;
                }
                return;
        }
    }
}
