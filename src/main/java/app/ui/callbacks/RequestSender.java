package app.ui.callbacks;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;

import app.sound.ThemeManager;
import app.state.AppState;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game server connection, a WebSocket. The listeners are taken by position: every server
 * message goes to the page of the first one's activity; the others hear of a session that ended, a
 * sign-in, and the connection opening, closing and failing. A closed connection is made again after
 * 5 s unless it was closed with reconnect false.
 */
public final class RequestSender {
    public final ThemeManager config;
    public final URI uri;
    public final HashMap headers;
    public final SessionListener pageListener;
    public final SessionListener sessionEndedListener;
    public final SessionListener signedInListener;
    public final SessionListener openedListener;
    public final SessionListener closedListener;
    public final SessionListener errorListener;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The current client; each connect() makes a new one. */
    public volatile Connection socket;
    /** The server's handshake while the connection is open, else null. */
    public volatile ServerHandshake session;

    public RequestSender(ThemeManager config, URI uri, HashMap headers,
                         SessionListener pageListener, SessionListener sessionEndedListener,
                         SessionListener signedInListener, SessionListener openedListener,
                         SessionListener closedListener, SessionListener errorListener) {
        this.config = config;
        this.uri = uri;
        this.headers = headers;
        this.pageListener = pageListener;
        this.sessionEndedListener = sessionEndedListener;
        this.signedInListener = signedInListener;
        this.openedListener = openedListener;
        this.closedListener = closedListener;
        this.errorListener = errorListener;
    }

    /**
     * Opens a new connection. The language and the access token are read now, so a reconnect sends
     * the current ones.
     */
    public void connect() {
        HashMap<String, String> handshake = new HashMap<>(headers);
        handshake.put("X-Lang", ((AppState) config.isLightTheme).getLanguage().toString());
        String accessToken = ((AppState) config.prefs).getString("access_token");
        if (accessToken != null) {
            handshake.put("Authorization", "Bearer " + accessToken);
        }
        Connection connection = new Connection(uri, handshake);
        socket = connection;
        connection.connect();
    }

    /**
     * A request made while the connection is down is not sent; the cached ones go out again once it
     * opens.
     */
    public void send(String text) {
        Connection connection = socket;
        if (connection != null && connection.isOpen()) {
            connection.send(text);
        } else {
            Log.w("RequestSender", "not connected, not sent: " + text);
        }
    }

    void onServerMessage(String message) {
        JSONObject json;
        try {
            json = new JSONObject(message);
        } catch (JSONException e) {
            Log.e("RequestSender", "not JSON: " + message);
            return;
        }
        final WebView webView = pageListener.activity.webView;
        final String script = "if (typeof onPlatformMessage === 'function') { onPlatformMessage("
                + json + "); }";
        mainHandler.post(() -> webView.evaluateJavascript(script, null));

        JSONObject result = json.optJSONObject("result");
        if (result != null && result.has("access_token") && result.has("refresh_token")) {
            AppState tokens = (AppState) config.prefs;
            String sub = result.optString("sub", null);
            tokens.preferences.edit()
                    .putString("access_token", result.optString("access_token"))
                    .putString("refresh_token", result.optString("refresh_token"))
                    .putString("sub", sub)
                    .apply();
            ((AtomicReference) tokens.holder).set(sub);
            signedInListener.onSessionChanged();
        }
        JSONObject error = json.optJSONObject("error");
        if (error != null && error.optInt("code") == 401) {
            sessionEndedListener.onSessionChanged();
        }
    }

    public final class Connection extends WebSocketClient {
        private volatile boolean reconnect = true;

        Connection(URI uri, Map<String, String> headers) {
            super(uri, headers);
        }

        /** Closes the connection; with reconnect false it stays closed and nothing is reported. */
        public void close(String reason, int code, boolean reconnect) {
            this.reconnect = reconnect;
            close(code, reason);
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            session = handshake;
            openedListener.onConnectionStateChanged(1);
            for (Object request : SessionCache.requestCache.values()) {
                send((String) request);
            }
        }

        @Override
        public void onMessage(String message) {
            onServerMessage(message);
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            session = null;
            Log.i("RequestSender", "closed " + code + " " + reason);
            if (!reconnect) {
                return;
            }
            closedListener.onConnectionStateChanged(3);
            mainHandler.postDelayed(() -> {
                // Only the connection that closed is replaced; a newer one is left alone.
                if (socket == this) {
                    closedListener.onConnectionStateChanged(2);
                    RequestSender.this.connect();
                }
            }, 5000L);
        }

        @Override
        public void onError(Exception e) {
            Log.e("RequestSender", String.valueOf(e));
            errorListener.onConnectionStateChanged(4);
        }
    }
}
