package androidx.fragment.app;

import android.app.AlertDialog;

import com.caltenex.MainActivity;

import app.ui.callbacks.FinishClickListener;

import java.util.ArrayList;

/**
 * The back callback: goes back in the WebView when it can, else asks whether to leave the app.
 */
public final class l_2 {
    public final MainActivity activity;
    public boolean enabled = true;
    /** The cancellables that remove this callback from its dispatcher. */
    public final ArrayList b = new ArrayList();

    public l_2(MainActivity activity) {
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
