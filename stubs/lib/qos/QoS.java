// Stand-in (stubs/lib): part of the small MQTT client library subset the app uses, over Eclipse Paho.
package qos;

// Quality of service of a subscription; code is its MQTT value.
public enum QoS {
    AT_MOST_ONCE(0);

    public final int code;

    QoS(int code) {
        this.code = code;
    }
}
