// Stand-in (stubs/lib): part of the small MQTT client library subset the app uses, over Eclipse Paho.
package publish;

import java.nio.ByteBuffer;

// A PUBLISH received on a subscribed topic.
public final class PublishMessage {
    public final String topic;
    public final ByteBuffer payload;

    public PublishMessage(String topic, ByteBuffer payload) {
        this.topic = topic;
        this.payload = payload;
    }
}
