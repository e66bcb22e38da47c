/*
 * Hands a snackbar button's label to the page. Type 0 only reposts a type 1 copy onto the
 * WebView's queue, so the script runs on the UI thread after current work finishes. Type 1 calls
 * the page's onPlatformNotificationButtonClicked only if the page defines it.
 */
package app.ui.callbacks;

import android.webkit.WebView;

import org.json.JSONObject;

public final class NotificationButtonTask implements Runnable {
    public final int type;
    public final SessionListener owner;
    public final String label;
    public NotificationButtonTask(SessionListener owner, String label, int type) {
        this.type = type;
        this.owner = owner;
        this.label = label;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0: {
                WebView wv = owner.activity.webView;
                NotificationButtonTask innerHandler = new NotificationButtonTask(owner, this.label, 1);
                wv.post(innerHandler);
                break;
            }
            default: {
                // quote escapes quotes and backslashes, so the label stays one JavaScript string
                // literal; for example, a"b becomes "a\"b".
                String json = JSONObject.quote(this.label);
                String js = "if (typeof onPlatformNotificationButtonClicked === 'function') { "
                        + "onPlatformNotificationButtonClicked(" + json + "); }";
                owner.activity.webView.evaluateJavascript(js, null);
            }
        }
    }
}
