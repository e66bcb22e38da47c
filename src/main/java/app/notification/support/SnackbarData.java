package app.notification.support;

import app.ui.callbacks.NotificationButtonTask;

/**
 * Plain mutable holder for one in-app notification's fields.
 */
public final class SnackbarData {
    public String message;
    public NotificationButtonTask callback;
    public int priority;
    public String link;
    public String imageUrl;
    public String title;
    public long timeMillis;
}
