// Stand-in (stubs/lib): part of the small MQTT client library subset the app uses, over Eclipse Paho.
package datatypes;

// The user properties of a message; MQTT 3.1.1 (the protocol Paho speaks here) carries none.
public final class UserProperties {
    public static final UserProperties EMPTY = new UserProperties();
}
