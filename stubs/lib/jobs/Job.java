// Stand-in (stubs/lib): part of the small MQTT client library subset the app uses, over Eclipse Paho.
package jobs;

import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttException;

// The client's connect in flight, which a shutdown lets finish first (Paho cannot close a client
// that is connecting).
public final class Job {
    public volatile IMqttToken token;

    public void await() {
        IMqttToken connect = token;
        if (connect == null) {
            return;
        }
        try {
            connect.waitForCompletion();
        } catch (MqttException e) {
            // A failed connect is finished too.
        }
    }
}
