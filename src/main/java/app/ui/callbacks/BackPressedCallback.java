package app.ui.callbacks;

import android.app.AlertDialog;

import com.caltenex.MainActivity;

import java.util.ArrayList;

/**
 * The back callback: goes back in the WebView when it can, else asks whether to leave the app.
 */
public final class BackPressedCallback {
    public final MainActivity activity;
    public boolean enabled = true;
    /** The cancellables that remove this callback from its dispatcher. */
    public final ArrayList cancellables = new ArrayList();

    public BackPressedCallback(MainActivity activity) {
        this.activity = activity;
    }

    public void handleOnBackPressed() {
        if (activity.webView.canGoBack()) {
            activity.webView.goBack();
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage("Exit the app?")
                .setPositiveButton("Exit", new FinishClickListener(activity))
                .setNegativeButton("Cancel", null)
                .show();
    }
}
