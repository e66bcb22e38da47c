/*
 * Dialog button listener that ends the activity and removes its task from recent apps, whichever
 * button was pressed.
 */
package app.ui.callbacks;

import android.content.DialogInterface;

import com.caltenex.MainActivity;

public final class FinishClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public FinishClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.finishAndRemoveTask();
    }
}
