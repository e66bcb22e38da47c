package inapp;

import android.webkit.WebView;

import app.ui.callbacks.Language;
import app.ui.callbacks.SessionListener;

/**
 * Keeps the language that in-app notifications are shown in, shared by every instance.
 */
public final class InAppNotificationManager {
    public static volatile Language language = Language.En;

    public final WebView webView;
    public final SessionListener listener;

    public InAppNotificationManager(WebView webView, SessionListener listener) {
        this.webView = webView;
        this.listener = listener;
    }

    public static void setLanguage(Language newLanguage) {
        language = newLanguage;
    }
}
