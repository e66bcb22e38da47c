package app.connection;

/**
 * What the server connection reports: a session that began or ended, and a new connection state
 * (1 connected, 2 connecting, 3 disconnected, 4 error).
 */
public interface StateCallbacks {
    void onSessionChanged();

    void onConnectionStateChanged(int state);
}
