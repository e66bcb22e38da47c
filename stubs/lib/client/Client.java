// Stand-in (stubs/lib): part of the small MQTT client library subset the app uses, over Eclipse Paho.
package client;

// A client that can be shut down: stop() ends its callbacks, close() disconnects and releases it.
public interface Client {
    void stop();

    void close() throws Exception;
}
