package app.ui.callbacks;

import android.os.Looper;

import com.caltenex.notification.InAppTopSnackbar;

import app.dispatch.BottomNavRunnable;
import app.notification.support.SnackbarData;

/**
 * Builds an in-app top snackbar from a message and shows it on the main thread.
 */
public final class SnackbarTask implements Runnable {
    public final String webviewImage;
    public final String text;
    public final String buttonText;
    public final String image;
    public final String level;
    public final SessionListener owner;
    public final String buttonAction;

    /**
     * Takes the page's values by position; run() puts them into the SnackbarData fields of the same
     * names.
     */
    public SnackbarTask(SessionListener outerRef, String level, String buttonAction, String text, String image, String webviewImage, String buttonText) {
        this.owner        = outerRef;
        this.level        = level;
        this.buttonAction = buttonAction;
        this.text         = text;
        this.image        = image;
        this.webviewImage = webviewImage;
        this.buttonText   = buttonText;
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
        // The button gets an action only when it is non-empty; a click passes it to the page.
        if (buttonAction != null && !buttonAction.isEmpty()) {
            action = new NotificationButtonTask(this.owner, buttonAction, 0);
        }

        InAppTopSnackbar snackbar = this.owner.activity.inAppNotification;
        SnackbarData data = new SnackbarData();
        data.priority = priority;
        // A null text becomes empty; the images and the button text may stay null.
        data.text = text != null ? text : "";
        data.image = image;
        data.webviewImage = webviewImage;
        data.buttonText = buttonText;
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
