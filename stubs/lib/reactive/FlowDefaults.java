// Stand-in (stubs/lib): part of the small MQTT client library subset the app uses, over Eclipse Paho.
package reactive;

// Defaults of the reactive part.
public final class FlowDefaults {
    // How many PUBLISH messages may wait for a slow consumer.
    public static final int BUFFER_SIZE = 128;
}
