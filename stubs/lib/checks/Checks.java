// Stand-in (stubs/lib): part of the small MQTT client library subset the app uses, over Eclipse Paho.
package checks;

// Argument checks and shared constants.
public final class Checks {
    public static final byte[] EMPTY_BYTES = new byte[0];

    public static Object checkNotNull(Object value, String name) {
        if (value == null) {
            throw new NullPointerException(name + " must not be null.");
        }
        return value;
    }

    // Only the library's own implementation of a message type is accepted.
    public static Object checkType(Object value, Class type, String name) {
        checkNotNull(value, name);
        if (!type.isInstance(value)) {
            throw new IllegalArgumentException(name + " must be " + type.getName() + ".");
        }
        return value;
    }
}
