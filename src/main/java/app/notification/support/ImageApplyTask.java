/*
 * Applies the outcome of an image load to the snackbar's image view on the thread that runs it,
 * but only while that load is still current. A result is current when its sequence equals the
 * snackbar's requestCounter and a notification is still showing. A non-null bitmap is shown, and a
 * null one hides the view. Both mode values follow the same steps.
 */
package app.notification.support;

import android.graphics.Bitmap;
import android.view.View;

import com.caltenex.notification.InAppTopSnackbar;

public final class ImageApplyTask implements Runnable {
    public final int mode;
    public final InAppTopSnackbar snackbar;
    public final int sequence;
    public final Bitmap bitmap;

    public ImageApplyTask(InAppTopSnackbar snackbar, int sequence, Bitmap bitmap, int mode) {
        this.mode = mode;
        this.snackbar = snackbar;
        this.sequence = sequence;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                // If requestCounter has moved on since the load began, or nothing is showing now,
                // the result is dropped so an old image never lands on a newer notification.
                if (this.sequence == snackbar.requestCounter && snackbar.currentNotification != null) {
                    if (this.bitmap != null) {
                        snackbar.imageView.setImageBitmap(this.bitmap);
                        return;
                    } else {
                        // A null bitmap means the load or decode failed, so the view is hidden
                        // instead of showing an empty frame.
                        snackbar.imageView.setVisibility(View.GONE);
                        return;
                    }
                }
                return;
            default:
                if (this.sequence == snackbar.requestCounter && snackbar.currentNotification != null) {
                    if (this.bitmap != null) {
                        snackbar.imageView.setImageBitmap(this.bitmap);
                    } else {
                        snackbar.imageView.setVisibility(View.GONE);
                    }
                    return;
                }
                return;
        }
    }
}
