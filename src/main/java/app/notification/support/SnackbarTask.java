/*
 * Handler task for the snackbar. Mode 0 dismisses it. Any other mode takes the next queued
 * SnackbarData and shows it, or does nothing if the queue is empty.
 */
package app.notification.support;

import com.caltenex.notification.InAppTopSnackbar;

public final class SnackbarTask implements Runnable {
    public final int mode;
    public final InAppTopSnackbar snackbar;

    public SnackbarTask(InAppTopSnackbar snackbar, int mode) {
        this.mode = mode;
        this.snackbar = snackbar;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                snackbar.dismiss();
                return;
            default:
                // poll returns null on an empty queue, and then nothing is shown.
                SnackbarData next = snackbar.queue.poll();
                if (next != null) {
                    snackbar.show(next);
                    return;
                }
                return;
        }
    }
}
