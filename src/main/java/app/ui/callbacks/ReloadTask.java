/*
 * Hides the activity's floating controls, reaching the activity through the RetryClickListener
 * stored as the holder's target. Both type values do the same thing.
 */
package app.ui.callbacks;

import com.caltenex.MainActivity;

import app.action.ActionHolder;

public final class ReloadTask implements Runnable {
    public final int type;
    public final ActionHolder holder;
    public ReloadTask(ActionHolder holder, int type) {
        this.type  = type;
        this.holder = holder;
    }

    @Override
    public final void run() {
        ActionHolder actionHolder = this.holder;
        switch (this.type) {
            case 0:
                // The cast throws ClassCastException if the target is not a RetryClickListener.
                MainActivity mainActivity = ((RetryClickListener) actionHolder.target).activity;
                mainActivity.hideFloatingControls();
                break;
            default:
                MainActivity activity = ((RetryClickListener) actionHolder.target).activity;
                activity.hideFloatingControls();
        }
    }
}
