/*
 * Mutable holder for one in-app notification: its text, images, button label and callback,
 * priority and time value. It has no logic.
 */
package app.notification.support;

import app.ui.callbacks.NotificationButtonTask;

public final class SnackbarData {
    public String image;
    public NotificationButtonTask callback;
    public int priority;
    public String buttonText;
    public String webviewImage;
    public String text;
    public long timeMillis;
}
