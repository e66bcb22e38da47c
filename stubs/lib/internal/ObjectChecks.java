// Stand-in (stubs/lib): part of the small MQTT client library subset the app uses, over Eclipse Paho.
package internal;

// Null checks of the reactive part.
public final class ObjectChecks {
    public static Object requireNonNull(Object value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }
}
