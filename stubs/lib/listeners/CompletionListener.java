// Stand-in (stubs/lib): part of the small MQTT client library subset the app uses, over Eclipse Paho.
package listeners;

// Told when a client shutdown has finished; error is null when it went cleanly.
public interface CompletionListener {
    void onComplete(Throwable error);
}
