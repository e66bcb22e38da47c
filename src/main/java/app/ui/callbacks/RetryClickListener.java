/*
 * Click handler for an update button. It changes the button's background, shows progress at 0, and
 * starts a SendTask thread with the activity's webContentDownloader and the item's values as the
 * asset file name.
 */
package app.ui.callbacks;

import android.view.View;

import com.caltenex.MainActivity;
import com.caltenex.R;

import app.action.ActionHolder;
import app.update.DiffTracker;
import app.work.SendTask;

public final class RetryClickListener implements View.OnClickListener {
    public final DiffTracker item;
    public final int position;
    public final MainActivity activity;

    public RetryClickListener(MainActivity activity, DiffTracker item, int position) {
        this.activity = activity;
        this.item = item;
        this.position = position;
    }

    @Override
    public final void onClick(View updatedItem) {
        updatedItem.setBackgroundResource(R.drawable.floating_button_background2);
        MainActivity.showUpdateProgress(activity, 0);
        ActionHolder downloaderHolder = activity.webContentDownloader;
        // The item's values must be a String, or this cast throws.
        String assetFileName = (String) this.item.values;
        // FeedbackResultTask and ReloadTask read a RetryClickListener back from such a holder's
        // target to reach the activity.
        ActionHolder callbackHolder = new ActionHolder(27, this);
        new Thread(new SendTask(downloaderHolder, callbackHolder, assetFileName, 3)).start();
    }
}
