// Stand-in (stubs/lib): part of the small MQTT client library subset the app uses, over Eclipse Paho.
package connect;

// The broker's acknowledgement of a successful CONNECT.
public final class ConnAck {
}
