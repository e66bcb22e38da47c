/*
 * Lists the five phases a connection can be in, with reconnect variants of the disconnected and
 * connecting phases.
 */
package app.connection;

import java.util.EnumSet;

public enum ConnectionState {
    DISCONNECTED,
    CONNECTING,
    CONNECTED,
    DISCONNECTED_RECONNECT,
    CONNECTING_RECONNECT;

    static {
        EnumSet.of(CONNECTED, DISCONNECTED_RECONNECT, CONNECTING_RECONNECT);
    }
}
