package app.notification.support;

import com.caltenex.notification.InAppTopSnackbar;

/**
 * Runnable for the snackbar. Mode 0 dismisses it. Any other mode shows the next queued
 * notification, or does nothing when the queue is empty.
 */
public final class SnackbarTask implements Runnable {
    public final int mode;
    public final InAppTopSnackbar snackbar;

    public SnackbarTask(InAppTopSnackbar snackbar2, int i) {
        this.mode = i;
        this.snackbar = snackbar2;
    }

    @Override
    public final void run() {
        int i = this.mode;
        InAppTopSnackbar snackbar2 = this.snackbar;
        switch (i) {
            case 0:
                snackbar2.dismiss();
                return;
            default:
                SnackbarData next = snackbar2.queue.poll();
                if (next != null) {
                    snackbar2.show(next);
                    return;
                }
                return;
        }
    }
}
