package app.ui.callbacks;

import android.os.Looper;

import com.caltenex.notification.InAppTopSnackbar;

import app.dispatch.BottomNavRunnable;
import app.notification.support.SnackbarData;

/**
 * Builds an in-app top snackbar from a message and shows it on the main thread.
 */
public final class SnackbarTask implements Runnable {
    public final String color;
    public final String body;
    public final String timeout;
    public final String icon;
    public final String level;
    public final SessionListener owner;
    public final String buttonLabel;

    /**
     * Mapping goes by position: title to body, message to icon, imageUrl to color, link to
     * timeout; run() puts them back into the matching SnackbarData fields.
     */
    public SnackbarTask(SessionListener outerRef, String level, String value, String title, String message, String imageUrl, String link) {
        this.owner       = outerRef;
        this.level       = level;
        this.buttonLabel = value;
        this.body        = title;
        this.icon       = message;
        this.color    = imageUrl;
        this.timeout      = link;
    }

    @Override
    public final void run() {
        // Level matching ignores case; a null or unknown level gets priority 4.
        String level = this.level != null ? this.level.toLowerCase() : "";
        int priority;
        // For example "ERROR" gives 5 and "Info" gives 3.
        switch (level) {
            case "success":
                priority = 1;
                break;
            case "warning":
                priority = 2;
                break;
            case "error":
                priority = 5;
                break;
            case "info":
                priority = 3;
                break;
            default:
                priority = 4;
        }

        NotificationButtonTask action = null;
        String buttonLabel = this.buttonLabel;
        // A button is added only for a non-empty label; clicking it passes the label to the page.
        if (buttonLabel != null && !buttonLabel.isEmpty()) {
            action = new NotificationButtonTask(this.owner, buttonLabel, 0);
        }

        InAppTopSnackbar snackbar = this.owner.activity.inAppNotification;
        SnackbarData data = new SnackbarData();
        data.priority = priority;
        // A null title becomes empty; message, image and link may stay null.
        data.title = body != null ? body : "";
        data.message = icon;
        data.imageUrl = color;
        data.link = timeout;
        data.callback = action;
        data.timeMillis = snackbar.autoDismissMillis;
        Runnable show = new BottomNavRunnable(2, snackbar, data);
        // On the main thread it shows at once; otherwise it goes through the snackbar's handler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            snackbar.handler.post(show);
        }
    }
}
