/*
 * Runs after each page load and decides how listed links load. When a page finishes loading, it
 * clears back history if the activity asked for that, reapplies theme colours, and hands deep-link
 * data from the launching intent to a BottomNavRunnable posted on the WebView.
 */
package app.ui.callbacks;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.caltenex.MainActivity;

import org.json.JSONObject;

import app.dispatch.BottomNavRunnable;
import app.util.AppUtils;

public final class PageLoadClient extends WebViewClient {
    public final MainActivity activity;
    public PageLoadClient(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        if (activity.clearHistoryOnLoad) {
            // The flag is reset before clearing, so only the first page to finish after UiTask
            // sets it loses the earlier history.
            activity.clearHistoryOnLoad = false;
            activity.webView.clearHistory();
        }

        super.onPageFinished(view, url);
        activity.applyThemeColors(false);

        Intent intent = activity.getIntent();
        JSONObject deepLinkData = AppUtils.extractDeepLinkData(intent);

        if (deepLinkData != null) {
            activity.webView.post(new BottomNavRunnable(9, this, deepLinkData));
        }
        // The intent is cleared after each load so a deep link is handled once; later loads pass a
        // null intent to extractDeepLinkData.
        activity.setIntent(null);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.contains("profile.html") ||
                url.contains("home.html") ||
                url.contains("search.html") ||
                url.contains("friends.html") ||
                url.contains("chats.html") ||
                url.contains("deeplink=true") ||
                url.contains("applink=true")) {

            // Listed pages and deep or app links are reloaded through loadUrl and the original
            // navigation is cancelled by returning true; for other URLs, false lets the WebView
            // continue its own load.
            view.loadUrl(url);
            return true;
        }
        return false;
    }
}
