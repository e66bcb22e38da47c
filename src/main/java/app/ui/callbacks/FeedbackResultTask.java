/*
 * Turns an HTTP status code into feedback for the user. With kind 0, the payload is the
 * MainActivity: status 200 gives a success Toast, and any other code is logged and shown to the
 * user. Any other kind treats the payload as an ActionHolder whose target is a RetryClickListener,
 * and passes the code to MainActivity.showUpdateProgress for that listener's activity.
 */
package app.ui.callbacks;

import android.util.Log;
import android.widget.Toast;

import com.caltenex.MainActivity;

import app.action.ActionHolder;

import java.net.HttpURLConnection;

public final class FeedbackResultTask implements Runnable {
    public final int kind;
    public final Object payload;
    public final int code;

    public FeedbackResultTask(int statusCode, int kind, Object source) {
        this.kind = kind;
        this.payload = source;
        this.code = statusCode;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                MainActivity act = (MainActivity) this.payload;
                String tag = "MainActivity-1po1gW";
                // Only 200 counts as success, so a 201 or 204 takes the failure branch and shows
                // its code.
                if (code == HttpURLConnection.HTTP_OK) {
                    Log.i(tag, "Feedback sent successfully");
                    Toast.makeText(act, "Feedback sent successfully!", Toast.LENGTH_LONG).show();
                } else {
                    Log.e(tag, "Feedback failed with code: " + code);
                    Toast.makeText(act, "Feedback failed (code: " + code + ")", Toast.LENGTH_LONG).show();
                }
                break;
            }
            default: {
                ActionHolder holder = (ActionHolder) this.payload;
                // The cast throws ClassCastException if the holder's target is not a
                // RetryClickListener.
                RetryClickListener listener = (RetryClickListener) holder.target;
                MainActivity activity = listener.activity;
                MainActivity.showUpdateProgress(activity, code);
            }
        }
    }
}
