/*
 * Reports a failed network request to the user and must run on a thread that can show a Toast.
 * When type is 0, it logs and shows a feedback failure. Any other type value logs and shows an
 * upload failure. Both messages include the exception's message.
 */
package app.ui.callbacks;

import android.util.Log;
import android.widget.Toast;

import com.caltenex.MainActivity;

public final class FeedbackErrorTask implements Runnable {
    public final int type;
    public final MainActivity activity;
    public final Exception error;

    public FeedbackErrorTask(MainActivity activity, Exception exception, int type) {
        this.type = type;
        this.activity = activity;
        this.error = exception;
    }

    @Override
    public final void run() {
        // The exception must not be null, because both branches call getMessage on it.
        Throwable cause = this.error;
        switch (this.type) {
            case 0:
                String tag = "MainActivity-AW6h9o";
                Log.e(tag, "Feedback error: " + cause.getMessage());
                Toast.makeText(activity, "Feedback failed: " + cause.getMessage(), Toast.LENGTH_LONG).show();
                break;
            default:
                String uploadTag = "MainActivity-AW6h9o";
                Log.e(uploadTag, "Upload error: " + cause.getMessage());
                Toast.makeText(activity, "Upload failed: " + cause.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
