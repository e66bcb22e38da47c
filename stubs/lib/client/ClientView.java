// Stand-in (stubs/lib): part of the small MQTT client library subset the app uses, over Eclipse Paho.
package client;

// A view of a client; the layers are reached through delegate (down to the ClientCore).
public final class ClientView {
    public final Object delegate;

    public ClientView(Object delegate) {
        this.delegate = delegate;
    }
}
