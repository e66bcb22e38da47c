// Stand-in (stubs/lib): part of the small MQTT client library subset the app uses, over Eclipse Paho.
package suback;

// The broker's acknowledgement of a SUBSCRIBE in which every subscription was granted.
public final class SubAck {
}
