/*
 * Handles clicks on the snackbar. Mode 0 dismisses the snackbar and then runs the current
 * notification's button callback, if there is one. Any other mode only dismisses.
 */
package app.notification.support;

import android.view.View;

import app.ui.callbacks.NotificationButtonTask;

import com.caltenex.notification.InAppTopSnackbar;

public final class SnackbarClickListener implements View.OnClickListener {
    public final int mode;
    public final InAppTopSnackbar snackbar;

    public SnackbarClickListener(InAppTopSnackbar snackbar, int mode) {
        this.mode = mode;
        this.snackbar = snackbar;
    }

    @Override
    public final void onClick(View v) {
        switch (this.mode) {
            case 0:
                // Read before dismiss so the callback belongs to the notification that was on
                // screen when the click happened.
                SnackbarData snackbarData = snackbar.currentNotification;
                NotificationButtonTask callback;
                if (snackbarData != null) {
                    callback = snackbarData.callback;
                } else {
                    // With no current notification, the click only dismisses.
                    callback = null;
                }
                snackbar.dismiss();
                // The callback runs only after the snackbar has been dismissed
                if (callback != null) {
                    callback.run();
                }
                return;
            default:
                snackbar.dismiss();
                return;
        }
    }
}
